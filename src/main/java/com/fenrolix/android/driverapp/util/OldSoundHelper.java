/*
 * Plays short preloaded alert sounds through one SoundPool, either once or repeatedly on a Timer
 * until a deadline. The singleton is created under instanceMutex, and its constructor loads every
 * asset synchronously, so a missing file fails construction with a RuntimeException.
 * playSoundPeriodically replaces any earlier schedule with a SoundTask whose timer thread calls
 * playSound until its deadline passes. While that task is active and still playing, playSound lets
 * through only the task's own sound id. The synchronized methods lock the helper instance around
 * soundTask and multipleSoundTimer.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class OldSoundHelper {

    private static final String LOG_TAG = "SoundHelper";

    /**
     * These ids are the keys of the sounds map and the only values playSound accepts.
     */
    public static final int SOUND_DEFAULT_NOTIF = 100;
    public static final int SOUND_CONNECTION_LOST = 110;
    public static final int SOUND_NEW_ORDERS = 120;
    public static final int SOUND_PROPOSE_ORDER = 130;
    public static final int SOUND_FIRST_IN_QUEUE = 140;
    public static final int SOUND_IMPERATIVE_ORDER = 150;
    public static final int SOUND_QUEUE_CHANGED = 160;
    public static final int SOUND_ETAXIMO_ORDER = 170;

    public static final int SOUND_IMPERATIVE_ORDER_DELAY = 1000 * 4; // 4sec timeout
    public static final int SOUND_DEFAULT_ORDER_DELAY = 1000 * 4; // 4sec timeout

    public static final int JUST_ONE_TIME = 0;

    private static OldSoundHelper instance;
    private static final Object instanceMutex = new Object();

    private final SparseArray<Sound> sounds = new SparseArray<>();
    /**
     * Up to 10 streams at once on the notification audio stream.
     */
    private final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 0);
    private final Context applicationContext;
    private Timer multipleSoundTimer = null;
    private SoundTask soundTask = null;

    private OldSoundHelper(Context context) {
        applicationContext = context.getApplicationContext();

        loadSounds();
    }

    public static OldSoundHelper getInstance(Context context) {
        synchronized (instanceMutex) {
            if (instance == null) {
                instance = new OldSoundHelper(context.getApplicationContext());
            }

            return instance;
        }
    }

    /**
     * An id not among the loaded constants throws IllegalArgumentException.
     */
    public synchronized void playSound(int soundId) {
        Sound sound = sounds.get(soundId);

        if (sound == null) {
            throw new IllegalArgumentException("Unsupported sound id: " + soundId);
        }

        // Пока идёт периодическое воспроизведение другого звука, ничего не воспроизводим
        if (soundTask == null) {
            // Full volume on both channels, loop 0 so it plays once, normal rate.
            soundPool.play(sound.poolSoundId, 1.0f, 1.0f, sound.priority, 0, 1f);
        } else if (soundTask.getSoundId() == soundId) {
            soundPool.play(sound.poolSoundId, 1.0f, 1.0f, sound.priority, 0, 1f);
        } else if (!soundTask.isPlaying()) {
            soundPool.play(sound.poolSoundId, 1.0f, 1.0f, sound.priority, 0, 1f);
        }
    }

    /**
     * timeToEnd and timeDelay are milliseconds. The first play is immediate; e.g. 20000 and 4000
     * plays at about 0, 4, 8, 12 and 16 s, then the task stops itself.
     */
    public synchronized void playSoundPeriodically(int soundId, int timeToEnd, int timeDelay) {
        // Cancelling first keeps at most one timer thread and one periodic task alive.
        cancelPeriodicalSoundPlaying();
        multipleSoundTimer = new Timer();

        soundTask = new SoundTask(soundId, System.currentTimeMillis() + timeToEnd, true);

        multipleSoundTimer.schedule(soundTask, 0, timeDelay);
    }

    public synchronized void cancelPeriodicalSoundPlaying() {
        if (soundTask != null) {
            // Clearing isPlaying lets playSound accept other sounds again.
            soundTask.setIsPlaying(false);
            soundTask.cancel();
            multipleSoundTimer.cancel();
            multipleSoundTimer.purge();
        }
    }

    private void loadSounds() {
        try {
            synchronized (this) {
                loadSound(new Sound(SOUND_DEFAULT_NOTIF, "sounds/beep.mid", 1));
                loadSound(new Sound(SOUND_CONNECTION_LOST, "sounds/connectionLost.mid", 10));
                loadSound(new Sound(SOUND_NEW_ORDERS, "sounds/newOrders.mid", 5));
                loadSound(new Sound(SOUND_PROPOSE_ORDER, "sounds/proposeOrder.mid", 20));
                loadSound(new Sound(SOUND_FIRST_IN_QUEUE, "sounds/queueFirst.mid", 4));
                // The two order sounds share one file but are loaded as separate pool entries with
                // their own ids.
                loadSound(new Sound(SOUND_IMPERATIVE_ORDER, "sounds/imperativeOrder.ogg", 50));
                loadSound(new Sound(SOUND_QUEUE_CHANGED, "sounds/queueChange.ogg", 4));
                loadSound(new Sound(SOUND_ETAXIMO_ORDER, "sounds/imperativeOrder.ogg", 50));
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot load sound", e);
        }
    }

    private void loadSound(Sound sound) throws IOException {
        AssetFileDescriptor descriptor = applicationContext.getAssets().openFd(sound.path);
        try {
            // load returns the pool id at once; that id, not the app constant, is what play needs.
            sound.setPoolSoundId(soundPool.load(descriptor, sound.priority));
        } finally {
            // The descriptor is closed even if load throws.
            descriptor.close();
        }

        sounds.put(sound.id, sound);
    }

    private static final class Sound {

        private final int id;
        private final String path;
        private final int priority;

        private volatile Integer poolSoundId;

        Sound(int id, String path, int priority) {
            this.id = id;
            this.path = path;
            this.priority = priority;
        }

        void setPoolSoundId(Integer poolSoundId) {
            this.poolSoundId = poolSoundId;
        }
    }

        /**
         * An inner class, so run can call the outer playSound and goes through the same lock.
         */
        private class SoundTask extends TimerTask {

            private final int soundId;
            private final long playTo;
            private boolean isPlaying;


            SoundTask(int soundId, long playTo, boolean isPlaying) {
                this.soundId = soundId;
                this.playTo = playTo;
                this.isPlaying = isPlaying;
            }

            private int getSoundId() {
                return soundId;
            }

            private boolean isPlaying() {
                return isPlaying;
            }

            private void setIsPlaying(boolean isPlaying) {
                this.isPlaying = isPlaying;
            }

            @Override
            public void run() {
                // Runs on the Timer thread. Once the deadline passes it marks itself not playing
                // and cancels only itself; the timer is stopped in cancelPeriodicalSoundPlaying.
                if (System.currentTimeMillis() < playTo) {
                    playSound(soundId);
                } else {
                    isPlaying = false;
                    cancel();
                }
            }
        }
}
