/*
 * Plays an alert sound for an app event, either once or repeated every four seconds for a number
 * of seconds stored per event in the default shared preferences. One lazily created instance keeps
 * the application context and owns the Timer, the repeating task and the current Ringtone.
 * playSound, cancelPeriodicalSoundPlaying and each timer run of innerPlaySound all lock that same
 * instance. Each SoundEvent supplies a bundled default sound URI plus its preference keys, and the
 * constructor seeds durations for eight events without overwriting stored values.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class SoundHelper {
    /**
     * Evaluated when the class is first loaded, which also happens when SoundEvent is first used
     * because the enum reads the URIs built here.
     */
    private static final String PACKAGE_NAME = AppInfoHelper.getInstance().getAppPackageName();
    private static final String SOUND_DEFAULT_NOTIF = "android.resource://" + PACKAGE_NAME + "/" + R.raw.beep;
    private static final String SOUND_PROPOSE_ORDER = "android.resource://" + PACKAGE_NAME + "/" + R.raw.propose_order;
    private static final String SOUND_FIRST_IN_QUEUE = "android.resource://" + PACKAGE_NAME + "/" + R.raw.queue_first;
    private static final String SOUND_IMPERATIVE_ORDER = "android.resource://" + PACKAGE_NAME + "/" + R.raw.imperative_order;
    private static final String SOUND_QUEUE_CHANGED = "android.resource://" + PACKAGE_NAME + "/" + R.raw.queue_change;
    /**
     * With a 30 second duration the task fires at 0, 4, 8 up to 28 s, which is eight plays, and it
     * cancels itself on the run at 32 s.
     */
    private static final int DELAY_BETWEEN_REPEATS = 4000;
    public static final String NO_SOUND_RINGTONE = "";
    private static final String LOG_TAG = "SoundHelper";

    private static SoundHelper instance;
    private static final Object instanceMutex = new Object();

    private final Context applicationContext;
    private Timer multipleSoundTimer = null;
    private SoundTask soundTask = null;
    private Ringtone ringtone = null;

    private SoundHelper(Context context) {
        this.applicationContext = context.getApplicationContext();
        setDefaultPreferences();
    }

    /**
     * Only the first caller's context is kept and later ones are ignored; storing the application
     * context keeps no activity alive.
     */
    public static SoundHelper getInstance(Context context) {
        synchronized (instanceMutex) {
            if (instance == null) {
                // Cache the application context given in the first activity passed in
                instance = new SoundHelper(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Events not listed here have no stored duration unless one is written elsewhere, so playSound
     * plays them once.
     */
    private void setDefaultPreferences() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        setDefaultDuration(SoundEvent.HARD_ORDER_PROPOSAL, 30, preferences);
        setDefaultDuration(SoundEvent.SOFT_ORDER_PROPOSAL, 10, preferences);
        setDefaultDuration(SoundEvent.ORDER_ASSIGNED_BY_AUTO_CAPTURE_FILTER, 10, preferences);
        setDefaultDuration(SoundEvent.GPS_ORDER_PROPOSAL, 30, preferences);
        setDefaultDuration(SoundEvent.ETAXIMO_ORDER_PROPOSAL, 30, preferences);
        setDefaultDuration(SoundEvent.ETAXIMO_SOFT_ORDER_PROPOSAL, 10, preferences);
        setDefaultDuration(SoundEvent.PRELIMINARY_ORDER_PROPOSAL, 120, preferences);
        setDefaultDuration(SoundEvent.DRIVER_LATE, 30, preferences);
    }

    private void setDefaultDuration(SoundEvent event, int duration, SharedPreferences preferences) {
        final String durationKey = event.durationPreferenceKey;
        // Writes only an absent key, so a value the user changed survives each new instance;
        // commit finishes before the constructor returns.
        if (preferences.getString(durationKey, null) == null) {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putString(durationKey, duration + "");
            prefsEditor.commit();
        }
    }

    public synchronized void playSound(SoundEvent event) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        // The stored value is whole seconds as a string, so "10" becomes 10000 ms and a missing
        // key counts as zero. A non-integer value makes Integer.parseInt throw
        // NumberFormatException to the caller.
        final int durationInMs = Integer.parseInt(preferences.getString(event.durationPreferenceKey, "" + 0)) * 1000;

        // Zero plays once on the calling thread. Any other value repeats; a negative one expires
        // before the first run and plays nothing.
        if (durationInMs == 0) {
            innerPlaySound(event);
        } else {
            playSoundPeriodically(event, durationInMs);
        }
    }

    private synchronized void innerPlaySound(SoundEvent event) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // The custom URI is used only while the switch is on, and a switch with no stored URI
        // still falls back to the bundled default.
        final boolean customRingtone = preferences.getBoolean(event.useCustomRingtonePreferenceKey, false);
        String ringtoneUri = event.defaultRingtoneUri;
        if (customRingtone) {
            ringtoneUri = preferences.getString(event.customRingtoneUriPreferenceKey, ringtoneUri);
        }
        // Returning here leaves any ringtone that is already sounding untouched.
        if (NO_SOUND_RINGTONE.equals(ringtoneUri)) {
            // Don't play anything
            return;
        }

        // Stopping first keeps repeats from layering; each run restarts the sound.
        stopPreviousRingtone();
        ringtone = RingtoneManager.getRingtone(applicationContext, Uri.parse(ringtoneUri));
        // getRingtone returns null for a URI it cannot open, and then nothing plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void stopPreviousRingtone() {
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    private void playSoundPeriodically(SoundEvent event, int duration) {
        // A new repeating event replaces one still running instead of running alongside it.
        cancelPeriodicalSoundPlaying();

        multipleSoundTimer = new Timer();
        soundTask = new SoundTask(event, System.currentTimeMillis() + duration);
        // A delay of 0 plays the first time at once, on the Timer's own thread.
        multipleSoundTimer.schedule(soundTask, 0, DELAY_BETWEEN_REPEATS);
    }

    public synchronized void cancelPeriodicalSoundPlaying() {
        // Stops further repeats but does not stop a ringtone that is already sounding.
        if (soundTask != null) {
            soundTask.cancel();
            multipleSoundTimer.cancel();
            multipleSoundTimer.purge();
        }
    }

    private class SoundTask extends TimerTask {
        private final SoundEvent soundEvent;
        private final long playTo;

        SoundTask(SoundEvent soundEvent, long playTo) {
            this.soundEvent = soundEvent;
            this.playTo = playTo;
        }

        @Override
        public void run() {
            if (System.currentTimeMillis() < playTo) {
                innerPlaySound(soundEvent);
            } else {
                this.cancel();
            }
        }
    }

    /**
     * Keys come from the constant's name, e.g. SETTINGS_NOTIFICATION_DRIVER_LATE_DURATION, so
     * renaming a constant detaches it from stored settings.
     */
    public enum SoundEvent {
        ERROR(SOUND_DEFAULT_NOTIF, 1),
        WARNING(SOUND_DEFAULT_NOTIF, 1),
        INFO(SOUND_DEFAULT_NOTIF, 1),
        HARD_ORDER_PROPOSAL(SOUND_IMPERATIVE_ORDER, 50),
        SOFT_ORDER_PROPOSAL(SOUND_PROPOSE_ORDER, 20),
        GPS_ORDER_PROPOSAL(SOUND_PROPOSE_ORDER, 20),
        ETAXIMO_ORDER_PROPOSAL(SOUND_IMPERATIVE_ORDER, 50),
        ETAXIMO_SOFT_ORDER_PROPOSAL(SOUND_PROPOSE_ORDER, 20),
        PRELIMINARY_ORDER_PROPOSAL(SOUND_PROPOSE_ORDER, 20),
        ORDER_ASSIGNED_BY_AUTO_CAPTURE_FILTER(SOUND_IMPERATIVE_ORDER, 50),


        FIRST_IN_QUEUE(SOUND_FIRST_IN_QUEUE, 4),
        QUEUE_CHANGED(SOUND_QUEUE_CHANGED, 4),
        BROADCAST_MESSAGE (SOUND_DEFAULT_NOTIF, 1),
        PERSONAL_MESSAGE (SOUND_DEFAULT_NOTIF, 1),

        NEW_PRELIMINARY_ORDER(SOUND_DEFAULT_NOTIF, 1),
        NEW_BOOKED_ORDER(SOUND_DEFAULT_NOTIF, 1),
        NEW_ORDER_ON_AIR(SOUND_DEFAULT_NOTIF, 1),

        DRIVER_STATUS_CHANGED(SOUND_DEFAULT_NOTIF, 1),
        ORDER_ASSIGNED(SOUND_DEFAULT_NOTIF, 1),
        ORDER_UNASSIGNED(SOUND_DEFAULT_NOTIF, 1),
        TO_SECTOR(SOUND_DEFAULT_NOTIF, 1),
        LEAVE_SECTOR(SOUND_DEFAULT_NOTIF, 1),
        ORDER_CHANGED(SOUND_DEFAULT_NOTIF, 1),
        DRIVER_LATE(SOUND_DEFAULT_NOTIF, 1);

        public final String defaultRingtoneUri;

        public final int priority;

        public final String useCustomRingtonePreferenceKey;
        public final String customRingtoneUriPreferenceKey;
        public final String durationPreferenceKey;

        SoundEvent(String defaultRingtoneUri, int priority) {
            this.defaultRingtoneUri = defaultRingtoneUri;
            this.priority = priority;
            // this gives the constant's name here because Enum sets the name before this body
            // runs.
            this.useCustomRingtonePreferenceKey = "SETTINGS_NOTIFICATION_" + this + "_USE_CUSTOM_RINGTONE";
            this.customRingtoneUriPreferenceKey = "SETTINGS_NOTIFICATION_" + this + "_CUSTOM_RINGTONE_URI";
            this.durationPreferenceKey = "SETTINGS_NOTIFICATION_" + this + "_DURATION";
        }
    }
}
