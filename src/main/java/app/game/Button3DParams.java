/*
 * Holds a button's position (x, y) and size (sizeX, sizeY) as mutable floats, with value equality
 * over all four fields.
 */
package app.game;

public final class Button3DParams {
    public Button3DParams(float x, float y, float sizeX, float sizeY) {
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }

    public float x;
    public float y;
    public float sizeX;
    public float sizeY;

    /** Width and height under the names the results page uses. */
    public final float getW() { return this.sizeX; }
    public final void setW(float w) { this.sizeX = w; }
    public final float getH() { return this.sizeY; }
    public final void setH(float h) { this.sizeY = h; }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Button3DParams)) {
            return false;
        }
        Button3DParams other = (Button3DParams) obj;
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f,
        // which agrees with the floatToIntBits hash.
        if (Float.compare(this.x, other.x) != 0) {
            return false;
        }
        if (Float.compare(this.y, other.y) != 0) {
            return false;
        }
        if (Float.compare(this.sizeX, other.sizeX) != 0) {
            return false;
        }
        return Float.compare(this.sizeY, other.sizeY) == 0;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier hash over x, y, sizeX and sizeY, in that order. Changing any field while
        // the object sits in a hash-based collection changes its hash.
        return Float.floatToIntBits(this.sizeY) + ((Float.floatToIntBits(this.sizeX) + ((Float.floatToIntBits(this.y) + (Float.floatToIntBits(this.x) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Button3DParams(x=" + this.x + ", y=" + this.y + ", sizeX=" + this.sizeX + ", sizeY=" + this.sizeY + ")";
    }
}
