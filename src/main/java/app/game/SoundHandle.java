package app.game;

import android.media.SoundPool;

public final class SoundHandle {
    public boolean loaded;
    public final int soundId;
    public final SoundManager manager;

    public SoundHandle(SoundManager soundManager, int i10) {
        this.manager = soundManager;
        SoundPool soundPool = soundManager.soundPool;
        // The pool is locked only for load. soundId is the pool's sample id and the key
        // SoundLoadListener uses to find this handle.
        synchronized (soundPool) {
            i10 = this.manager.soundPool.load(this.manager.app, i10, 1);
        }
        this.soundId = i10;
        this.manager.soundIds.put(Integer.valueOf(i10), this);
    }

    public static void play(SoundHandle handle, float f, int i10) {
        int i11;
        // Bit 2 of the flags selects priority 1, otherwise 10. Nothing plays until loaded is set.
        // f is used for both channels, with no loop, at rate 1.
        if ((i10 & 2) != 0) {
            i11 = 1;
        } else {
            i11 = 10;
        }
        if (handle.loaded) {
            handle.manager.soundPool.play(handle.soundId, f, f, i11, 0, 1.0f);
        }
    }
}
