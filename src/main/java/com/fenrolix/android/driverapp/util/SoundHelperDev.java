/*
 * Keeps a SoundPool on the notification stream that, when the instance is created, loads one sound
 * from a fixed content URI and plays it as soon as loading succeeds. A single lazily created
 * instance holds the application context. SoundEvent pairs each event with an asset path and
 * builds its ringtone URI key and duration key in the same text format as SoundHelper, so both
 * classes address the same stored settings. isDefaultRingtone tells whether a stored ringtone
 * value means the system default.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;

public class SoundHelperDev {
    /**
     * These are paths relative to the app's assets, not resource URIs, and each enum constant
     * stores one as defaultSoundPath.
     */
    private static final String SOUND_DEFAULT_NOTIF = "sounds/beep.mid";
    private static final String SOUND_PROPOSE_ORDER = "sounds/proposeOrder.mid";
    private static final String SOUND_FIRST_IN_QUEUE = "sounds/queueFirst.mid";
    private static final String SOUND_IMPERATIVE_ORDER = "sounds/imperativeOrder.ogg";
    private static final String SOUND_QUEUE_CHANGED = "sounds/queueChange.ogg";
    private static final int DELAY_BETWEEN_REPEATS = 4000;
    public static final String DEFAULT_SYSTEM_NOTIFICATION_URI = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
    public static final String NO_SOUND_RINGTONE = "";
    /**
     * A marker that isDefaultRingtone treats the same as null and as the system default
     * notification URI.
     */
    public static final String DEFAULT_RINGTONE = "DEFAULT";
    private static final String LOG_TAG = "SoundHelper";

    private static SoundHelperDev instance;
    private static final Object instanceMutex = new Object();

    /**
     * At most 10 streams play at once, all on STREAM_NOTIFICATION.
     */
    private final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 0);

    private final Context applicationContext;

    private SoundHelperDev(Context context) {
        this.applicationContext = context.getApplicationContext();
        preloadSounds();
    }

    /**
     * The first call runs preloadSounds while holding the lock, so that caller waits for the sound
     * file to open.
     */
    public static SoundHelperDev getInstance(Context context) {
        synchronized (instanceMutex) {
            if (instance == null) {
                // Cache the application context given in the first activity passed in
                instance = new SoundHelperDev(context.getApplicationContext());
            }
            return instance;
        }
    }

    private void preloadSounds() {
        Uri mediaPath = Uri.parse("content://media/internal/audio/media/34");
        // The content URI is opened through the content resolver, and the resulting descriptor
        // is what SoundPool.load receives.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // Status 0 means the load succeeded, and the sample then plays once at full left
                // and right volume, priority 1, no loop and normal rate.
                if (status == 0) {
                    pool.play(sampleId, 1, 1, 1, 0,1);
                }
            }
        });
        // The listener is registered before load is called, so this load's completion reaches it.
        try {
            // An unopenable URI throws FileNotFoundException, an IOException, which is logged
            // below and leaves the pool empty.
            AssetFileDescriptor afd = applicationContext.getContentResolver().openAssetFileDescriptor(mediaPath, "r");
            soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            Log.w(LOG_TAG, "Unable to load sound " + mediaPath, e);
        }
    }

    public synchronized void cancelPeriodicalSoundPlaying() {
    }

    /**
     * True for null, the DEFAULT marker or the system default notification URI string; any other
     * value, NO_SOUND_RINGTONE included, gives false.
     */
    public static boolean isDefaultRingtone(String ringtone) {
        return (ringtone == null || DEFAULT_RINGTONE.equals(ringtone)
                || DEFAULT_SYSTEM_NOTIFICATION_URI.equals(ringtone));
    }

    public synchronized void playSoundForEvent(SoundEvent soundEvent) {
    }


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

        public final String defaultSoundPath;

        public final int priority;
        public final String ringtonePreferenceKey;
        public final String durationPreferenceKey;

        SoundEvent(String defaultSoundPath, int priority) {
            this.defaultSoundPath = defaultSoundPath;
            this.priority = priority;
            // For INFO this gives SETTINGS_NOTIFICATION_INFO_CUSTOM_RINGTONE_URI, the same key
            // SoundHelper reads for a custom URI.
            this.ringtonePreferenceKey = "SETTINGS_NOTIFICATION_" + this + "_CUSTOM_RINGTONE_URI";
            this.durationPreferenceKey = "SETTINGS_NOTIFICATION_" + this + "_DURATION";
        }
    }
}
