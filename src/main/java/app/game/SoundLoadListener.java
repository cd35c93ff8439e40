/*
 * Marks a sound as loaded when SoundPool reports success (status 0) for its sample id, plays it
 * once and prints a ready line. Ids missing from soundIds are skipped, and failed loads leave
 * loaded false.
 */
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
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        HashMap soundIds = this.manager.soundIds;
        if (status == 0) {
            SoundHandle ref = (SoundHandle) soundIds.get(sampleId);
            if (ref != null) ref.loaded = true;
            // Flags 14 have bit 2 set, so this play uses priority 1.
            ref = (SoundHandle) soundIds.get(sampleId);
            // play almost silently once the sound is ready
            if (ref != null) SoundHandle.play(ref, 0.001f, 14);
            String message = Interpolator.concat("SoundPoolManager sound:", sampleId, " ready");
            System.out.println(message);
        }
    }
}
