package app.game;

import app.view.TouchInput;

public final class OrthoCamera {
   public final ViewProjection owner;
   public final float[] matrix;
   public boolean dirty;
   public ProjectionType projection;
   public float rotationX;
   public float zoom;
   public float cameraDistance;
   public float aspect;
   public float scale;
   public final TouchInput updater;

   /**
    * Starts orthographic and dirty, so the matrix is built on first use.
    */
   public OrthoCamera(ViewProjection owner) {
      ProjectionType ortho = ProjectionType.Ortho;
      this.owner = owner;
      this.matrix = new float[16];
      this.dirty = true;
      this.projection = ortho;
      this.rotationX = -1.0F;
      this.zoom = 1.0F;
      this.cameraDistance = 0.5F;
      this.aspect = 1.0F;
      this.scale = 1.0F;
      this.updater = new TouchInput(1, this, owner);
   }

   /**
    * Each setter flags both this camera and its owner as dirty, so neither keeps a stale matrix.
    */
   public final void setZoom(float zoom) {
      this.zoom = zoom;
      this.dirty = true;
      this.owner.dirty = true;
   }

   public final void setScale(float scale) {
      this.scale = scale;
      this.dirty = true;
      this.owner.dirty = true;
   }
}
