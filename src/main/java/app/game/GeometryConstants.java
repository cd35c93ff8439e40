/*
 * Shared constants: an opaque white RGBA colour, one Random instance, and six homogeneous points
 * (w = 1) whose coordinates are each 0 or 2.
 */
package app.game;

import java.util.Random;

public abstract class GeometryConstants {
   public static final float[] white = new float[]{1.0F, 1.0F, 1.0F, 1.0F};

   public static final Random random = new Random();

   public static final float[][] cubeVertices = new float[][]{{2.0F, 0.0F, 0.0F, 1.0F}, {0.0F, 2.0F, 0.0F, 1.0F}, {0.0F, 0.0F, 2.0F, 1.0F}, {2.0F, 2.0F, 0.0F, 1.0F}, {0.0F, 2.0F, 2.0F, 1.0F}, {2.0F, 0.0F, 2.0F, 1.0F}};
}
