package app.scene;

import app.game.Vector3;

public final class PlayerMotion {

    public float boostTime;
    public final LevelState level;
    public final Vector3 position;
    public final float speed;
    public float speedFactor;
    public long lastUpdate;
    public boolean lastTurn;
    /** Whether she runs toward larger x; it starts as whether segment 1 lies at a larger x than segment 0. */
    public volatile boolean turnRight;

    public final void setX(float x) {
        this.position.coords[0] = x;
    }

    public final float getX() {
        return position.coords[0];
    }

    public final float getY() {
        return position.coords[1];
    }

    public PlayerMotion(LevelState level) {
        this.level = level;
        this.position = new Vector3();
        // sin(pi/4) is about 0.7071, so speed = (0.08 + 0.0008 * seed) * 0.7071 * 33; seed 0
        // gives about 1.87, seed 10 about 2.05.
        this.speed = (0.08f + (level.seed * 0.0008f)) * ((float) Math.sin(0.7853981633974483)) * 33;
        this.speedFactor = 1.0f;
        this.lastUpdate = System.nanoTime();
        // turnRight has not been computed yet, so lastTurn always starts false.
        this.lastTurn = this.turnRight;
        this.position.coords[2] = level.height;
        Vector3 segment1 = (Vector3) level.segments.get(1);
        if (segment1 != null) {
            Vector3 segment0 = (Vector3) level.segments.get(0);
            if (segment0 != null) {
                this.turnRight = segment1.getX() > segment0.getX();
            }
        }
    }

}
