package app.scene;

import android.util.Log;
import android.util.SparseArray;

import app.game.GameMode;
import app.game.GeometryConstants;
import app.game.LevelResults;
import app.game.Vector3;
import velravan.alexey.princess2.GameApplicationSDK16;

import java.util.Random;

public final class LevelState {

    /** The bonuses collected in this level. */
    public int collectedBonuses;
    public final GameApplicationSDK16 app;
    public float stateTime;
    public PlayerMotion motion;
    public final int totalLength;
    public final SparseArray<Vector3> segments;

    public int totalBonuses;
    public final SparseArray<Vector3> bonusPositions;
    public float resultsDelay;
    public final int seed;
    public GameMode state;
    public LevelResults results;
    public final float height;
    public final float colorScale;
    public final SparseArray<float[]> bonuses;

    /**
     * Ordinals 1, 3 and 4 count as running, and 3 and 4 also as game over, so reordering GameMode
     * changes both results.
     */
    public final boolean isRunning() {
        int ordinal = this.state.ordinal();
        if (ordinal == 1 || ordinal == 3 || ordinal == 4) {
            return true;
        }
        return false;
    }

    public final boolean isGameOver() {
        int ordinal = this.state.ordinal();
        if (ordinal == 3 || ordinal == 4) {
            return true;
        }
        return false;
    }



    public LevelState(int seed, GameApplicationSDK16 app) {
        this.seed = seed;
        this.app = app;

        this.state = GameMode.New;
        this.resultsDelay = 1.0f;
        this.segments = new SparseArray();
        this.bonusPositions = new SparseArray();
        this.height = 10.0f;
        this.colorScale = 2.0f;
        this.bonuses = new SparseArray();

        this.resultsDelay = 3.0f;
        Log.e("", new StringBuilder("new game").append(seed).toString());
        // Seed 0 gives 30 segments, seed 4 gives 50; segment keys run from 0 to totalLength - 1.
        this.totalLength = (seed * 5) + 30;

        Vector3 previousSegment = new Vector3(0.00f, 0.00f, this.height);

        this.segments.put(0, previousSegment);
        // Seeding with the level seed repeats the same track and bonusPositions for a level; bonus colors
        // come from the shared unseeded random and vary.
        Random random = new Random(seed);

        int length = this.totalLength;

        int lastBonus = 0;
        for (int l = 1; l < length; l++) {
            // Each segment shifts one unit left or right from the previous one.
            boolean step = random.nextBoolean();
            previousSegment = new Vector3((double) (previousSegment.getX() + (step ? 1 : -1)), (double) l, (double) 10.0f);

            this.segments.put(l, previousSegment);
            // A bonus needs l above 10, a gap of at least 3 from the previous one, and 3 segments
            // after it, then a roll above 0.8. nextFloat is drawn only when the earlier tests
            // pass, so reordering them changes every track.
            if (l > 10 && (l - lastBonus) > 2 && l < (this.totalLength - 3) && random.nextFloat() > 0.80f) {
                this.bonusPositions.put(l, previousSegment);
                float[][] colors = GeometryConstants.cubeVertices;
                float[] color = colors[GeometryConstants.random.nextInt(colors.length)];
                float[] coords = previousSegment.coords;
                float colorScale = this.colorScale;
                // Bonus layout is {x, l, z, 1.5, r*2, g*2, b*2, a}: the color's RGB is scaled by
                // colorScale and its alpha is kept.
                this.bonuses.put(l, new float[]{coords[0], l, coords[2], 1.5f, color[0] * colorScale, color[1] * colorScale, color[2] * colorScale, color[3]});
                lastBonus = l;
            }
        }
        this.totalBonuses = this.bonusPositions.size();
        // motion is built last because PlayerMotion reads the seed and segments 0 and 1 from this
        // object.
        this.motion = new PlayerMotion(this);
    }
}
