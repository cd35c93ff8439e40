/*
 * Chooses between two static sounds of GameActivity by the index fixed at construction and passes
 * the chosen one to SoundHandle.play. The sound fields are read each time run executes, so a sound
 * loaded after the event was created still plays.
 */
package app.scene;

import app.game.SoundHandle;
import velravan.alexey.princess2.GameActivity;

/**
 * Plays one of the shared {@link SoundHandle}s of {@link GameActivity}
 * at volume 0.5, if it is loaded.
 */
public final class LevelEvent implements Runnable {

    /**
     * Dispatch mode for the run() method.
     * <ul>
     *   <li>0 — plays {@code GameActivity.boomSound}</li>
     *   <li>any other — plays {@code GameActivity.stormSound}</li>
     * </ul>
     */
    public final int index;

    @Override
    public final void run() {
        SoundHandle soundToPlay;
        int rateToPlay;
        // Only 0 is tested; 1, -1 or any other value all select stormSound.
        switch (this.index) {
            case 0:
                // A sound that is not loaded ends the run silently; mode 0 never falls back to the
                // other sound.
                SoundHandle sound0 = GameActivity.boomSound;
                if (sound0 != null) {
                    // Both sounds play at volume 0.5; mode 0 passes 12 and any other mode 14 as
                    // the last argument.
                    rateToPlay = 12;
                    soundToPlay = sound0;
                } else {
                    return;
                }
                break;

            default:
                SoundHandle sound1 = GameActivity.stormSound;
                if (sound1 != null) {
                    rateToPlay = 14;
                    soundToPlay = sound1;
                } else {
                    return;
                }
                break;
        }
        // Reached only when both locals are assigned, because each missing-sound case returns
        // before this line.
        SoundHandle.play(soundToPlay, 0.5f, rateToPlay);
    }

    /**
     * @param index Dispatch mode (0 = boom sound, other = storm sound).
     */
    public LevelEvent(int index) {
        // The index never changes after construction, so each instance always picks the same
        // sound.
        this.index = index;
    }
}
