/*
 * A vector of a Transform3 whose writes invalidate cached matrices. attach, setVector and setZ
 * change the values, then set dirty on the Transform3 and on that transform's owner;
 * ViewProjection checks those flags before it returns its matrix. The inherited add, scale and
 * other in-place operations change values without raising these flags.
 */
package app.game;

/**
 * Vector3 that marks its Transform3, and that transform's owner, dirty on every write.
 */
public final class TransformVector extends Vector3 {
   public final Transform3 owner;

   public TransformVector(Transform3 owner, float y, float z) {
      // x always starts at 0, whatever is passed.
      super(0.0F, y, z);
      this.owner = owner;
   }

   @Override
   public final float getX() {
      return this.values[0];
   }

   @Override
   public final float getY() {
      return this.values[1];
   }

   @Override
   public final float getZ() {
      return this.values[2];
   }

   @Override
   public final void attach(Vector3 other) {
      super.attach(other);
      Transform3 owner = this.owner;
      owner.dirty = true;
      owner.owner.dirty = true;
   }

   /**
    * Writes all three components in place, then flags both owners once.
    */
   public final void setVector(float x, float y, float z) {
      float[] values = this.values;
      values[0] = x;
      values[1] = y;
      values[2] = z;
      Transform3 owner = this.owner;
      owner.dirty = true;
      owner.owner.dirty = true;
   }

   public final void setZ(float z) {
      this.values[2] = z;
      Transform3 owner = this.owner;
      owner.dirty = true;
      owner.owner.dirty = true;
   }
}
