/*
 * Mutable three-float vector. The arithmetic methods change this vector's own array and return
 * this for chaining, while cross builds a new vector and length, dot and angleTo only read. Every
 * constructor allocates a fresh array, so a Vector3 built from another vector or from an array
 * shares nothing with it; values and coords are one array.
 */
package app.game;

/**
 * Three floats in values, changed in place by the operations that return this.
 */
public class Vector3 {
   public final float[] values;
   /** The same array as values, under the name Java callers read. */
   public final float[] coords;

   public Vector3() {
      this.values = new float[3];
      this.coords = this.values;
   }

   public Vector3(float x, float y, float z) {
      this.values = new float[]{x, y, z};
      this.coords = this.values;
   }

   public Vector3(double x, double y, double z) {
      this((float) x, (float) y, (float) z);
   }

   public Vector3(float[] values) {
      // Reads only the first three entries; a shorter array throws ArrayIndexOutOfBoundsException.
      this(values[0], values[1], values[2]);
   }

   public Vector3(Vector3 other) {
      this(other.values);
   }

   public float getX() {
      return this.values[0];
   }

   public float getY() {
      return this.values[1];
   }

   public float getZ() {
      return this.values[2];
   }

   public void attach(Vector3 other) {
      // Copies the three values; afterwards the two vectors still change independently.
      System.arraycopy(other.values, 0, this.values, 0, 3);
   }

   public float length() {
      return (float) Math.sqrt(this.dot(this));
   }

   // A zero vector is left as it is.
   public Vector3 normalize() {
      float length = this.length();
      if (length > 0.0F) {
         // Example: (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0).
         this.scale(1.0F / length);
      }
      return this;
   }

   public Vector3 add(Vector3 other) {
      for (int i = 0; i < 3; i++) {
         this.values[i] += other.values[i];
      }
      return this;
   }

   public Vector3 subtract(Vector3 other) {
      for (int i = 0; i < 3; i++) {
         this.values[i] -= other.values[i];
      }
      return this;
   }

   public Vector3 scale(float factor) {
      for (int i = 0; i < 3; i++) {
         this.values[i] *= factor;
      }
      return this;
   }

   public float dot(Vector3 other) {
      return this.values[0] * other.values[0] + this.values[1] * other.values[1] + this.values[2] * other.values[2];
   }

   // other x this: the order its callers rotate by (the gravity camera turns about
   // measured.cross(worldForward) to bring worldForward onto the measured gravity).
   public Vector3 cross(Vector3 other) {
      float[] a = other.values;
      float[] b = this.values;
      // Example: this (1, 0, 0) with other (0, 1, 0) gives (0, 0, -1).
      return new Vector3(a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]);
   }

   // Radians between the two directions, 0 when either is zero.
   public float angleTo(Vector3 other) {
      float lengths = this.length() * other.length();
      if (lengths == 0.0F) {
         return 0.0F;
      }
      // The clamp keeps rounding error from pushing the ratio past plus or minus 1, where acos
      // would give NaN. Parallel vectors such as (1, 0, 0) and (2, 0, 0) give 0.
      return (float) Math.acos(Math.max(-1.0F, Math.min(1.0F, this.dot(other) / lengths)));
   }
}
