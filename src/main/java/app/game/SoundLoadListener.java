package app.game;

import android.media.SoundPool;
import app.util.Interpolator;
import java.util.HashMap;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final SoundManager manager;

    public SoundLoadListener(SoundManager soundManager) {
        this.manager = soundManager;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int i10, int i11) {
        HashMap soundIds = this.manager.soundIds;
        // SoundPool reports success as status 0. On any other status the handle stays unloaded,
        // and later play calls do nothing.
        if (i11 == 0) {
            SoundHandle ref = (SoundHandle) soundIds.get(i10);
            if (ref != null) ref.loaded = true;
            // A sample with no registered handle is only logged. Flags 14 have bit 2 set, so this
            // plays at priority 1.
            ref = (SoundHandle) soundIds.get(i10);
            // play almost silently once the sound is ready
            if (ref != null) SoundHandle.play(ref, 0.001f, 14);
            String message = Interpolator.concat("SoundPoolManager sound:", i10, " ready");
            System.out.println(message);
        }
    }
}
