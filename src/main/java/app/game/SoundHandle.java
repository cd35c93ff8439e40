package app.game;

import android.media.SoundPool;

public final class SoundHandle {
    public boolean loaded;
    public final int soundId;
    public final SoundManager manager;

    public SoundHandle(SoundManager soundManager, int id) {
        this.manager = soundManager;
        SoundPool soundPool = soundManager.soundPool;
        // The pool is locked only for load. soundId is the pool's sample id and the key
        // SoundLoadListener uses to find this handle.
        synchronized (soundPool) {
            id = this.manager.soundPool.load(this.manager.app, id, 1);
        }
        this.soundId = id;
        this.manager.soundIds.put(Integer.valueOf(id), this);
    }

    public static void play(SoundHandle handle, float volume, int flags) {
        int priority;
        // Bit 2 of the flags selects priority 1, otherwise 10. Nothing plays until loaded is set.
        // volume is used for both channels, with no loop, at rate 1.
        if ((flags & 2) != 0) {
            priority = 1;
        } else {
            priority = 10;
        }
        if (handle.loaded) {
            handle.manager.soundPool.play(handle.soundId, volume, volume, priority, 0, 1.0f);
        }
    }
}
