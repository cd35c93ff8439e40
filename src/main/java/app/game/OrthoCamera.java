/*
 * Holds the projection parameters of a camera that belongs to a ViewProjection, defaulting to
 * orthographic. The setters store a value and mark both this camera and its owner dirty so the
 * matrices get rebuilt. Fields written directly do not raise that flag.
 */
package app.game;

import app.view.RefreshCallback;

public final class OrthoCamera {
   public final ViewProjection owner;
   public final float[] matrix;
   public boolean dirty;
   public ProjectionType projection;
   public float rotationX;
   public float zoom;
   public float near;
   public float viewSize;
   public float pivotY;
   public float aspect;
   public float scale;
   public final RefreshCallback updater;
   public final ViewProjection viewProjection;

   public OrthoCamera(ViewProjection owner) {
      ProjectionType ortho = ProjectionType.Ortho;
      this.owner = owner;
      this.matrix = new float[16];
      // Starts dirty, so the matrix is built on first use.
      this.dirty = true;
      this.projection = ortho;
      this.rotationX = -1.0F;
      this.zoom = 1.0F;
      this.near = 0.5F;
      this.viewSize = 100.0F;
      this.pivotY = 1.0F;
      this.aspect = 1.0F;
      this.scale = 1.0F;
      this.updater = new RefreshCallback(1, this, owner);
      this.viewProjection = owner;
   }

   public final void setZoom(float zoom) {
      this.zoom = zoom;
      this.dirty = true;
      this.owner.dirty = true;
   }

   /**
    * Sets zoom so that the half height seen at the near plane spans degrees / 2.
    */
   public final void setFov(float degrees) {
      // near is read at call time, so set it first. With near 0.5 and 90 degrees, tan(45°) = 1
      // gives a zoom of 0.5.
      this.setZoom(this.near * (float) Math.tan(Math.toRadians(degrees / 2.0F)));
   }

   public final void setScale(float scale) {
      this.scale = scale;
      this.dirty = true;
      this.owner.dirty = true;
   }
}
