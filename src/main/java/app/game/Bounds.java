/*
 * A mutable rectangle that holds its four edge coordinates as floats.
 */
package app.game;

public final class Bounds {
   public float left;
   public float top;
   public float right;
   public float bottom;
}
