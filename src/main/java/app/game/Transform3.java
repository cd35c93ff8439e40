/*
 * Look-at view transform owned by a ViewProjection. It holds a 16-float matrix, a dirty flag that
 * starts true so the first use builds the matrix, and three TransformVectors created with this as
 * their parent. The named eye, target, center and up fields are aliases of those three vectors.
 */
package app.game;

import app.game.dispatch.LambdaDispatcher;

public final class Transform3 {
   public final ViewProjection owner;
   public final float[] matrix;
   public boolean dirty;
   public final TransformVector position;
   public final TransformVector rotation;
   public final TransformVector scale;
   public final LambdaDispatcher animator;
   // A look-at camera: position is the eye, rotation the target (center), scale the up vector.
   public final TransformVector eye;
   /**
    * target and center are the same object as rotation, so a change through any of these names is
    * seen through all three.
    */
   public final TransformVector target;
   public final TransformVector center;
   public final TransformVector up;

   public Transform3(ViewProjection owner) {
      this.owner = owner;
      this.matrix = new float[16];
      this.dirty = true;
      this.position = new TransformVector(this, -10.0F, 0.0F);
      this.rotation = new TransformVector(this, 0.0F, 0.0F);
      this.scale = new TransformVector(this, 0.0F, 1.0F);
      this.animator = new LambdaDispatcher(10, this);
      this.eye = this.position;
      this.target = this.rotation;
      this.center = this.rotation;
      this.up = this.scale;
   }
}
