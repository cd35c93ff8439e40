/*
 * Touch strip under the level carousel that turns horizontal drags into scroll offset. Between
 * drags it applies momentum with a pull toward the nearest whole tile. onDrag records speed
 * samples and moves the offset directly; flushNodes, when not dragging, damps the velocity and
 * advances the offset by frame time. Both clamp the offset to 0..pageCount through
 * setScrollOffset, which also rebuilds the tiles. The strip registers itself as a gesture and drag
 * target on the root, and getListener returns its GestureDispatcher.
 */
package app.game;

import android.graphics.PointF;

import java.util.LinkedList;

import app.core.ResourceHelper;
import kotlin.jvm.functions.Function1;
import app.game.input.GestureDispatcher;
import kotlin.collections.CollectionsKt;

public final class SwipeArea extends Sprite implements DragListener {
   public boolean dragging;
   public final TileCarousel strip;
   public final GestureDispatcher touchDispatcher;
   /**
    * Holds up to three recent dx/duration samples, oldest first.
    */
   public final LinkedList velocities;

   public SwipeArea(TileCarousel strip, GameRenderer renderer) {
      super(strip.host.root, renderer);
      this.strip = strip;
      CarouselHost host = strip.host;
      this.addTexture(ResourceHelper.obtainPairTexture(renderer.uiFactory, 2131099787, 2131099788));
      host.root.gestureTargets.add(this);
      host.root.dragTargets.add(this);
      this.touchDispatcher = new GestureDispatcher(3, this);
      this.velocities = new LinkedList<>();
   }

   @Override
   public final void onDrag(float dx, float dy, PointF point, long duration) {
      CarouselHost host = this.strip.host;
      // Drags that start outside the strip are ignored entirely, so they add no sample and cause
      // no movement.
      if (this.containsPoint(point.x, point.y)) {
         // A duration of 0 gives an infinite or NaN speed, because this is float division.
         Float speed = dx / duration;
         LinkedList velocities = this.velocities;
         velocities.offer(speed);
         if (velocities.size() > 3) {
            velocities.removeFirst();
         }

         TileCarousel carousel = host.carousel;
         Float smoothed = (Float) CollectionsKt.firstOrNull(velocities);
         // The oldest of the kept samples; falls back to 0 when there is none.
         carousel.velocity = smoothed != null ? smoothed.floatValue() : 0.0F;
         TileCarousel target = host.carousel;
         // The offset moves against dx at seven units per unit of dx. For example, offset 3 and dx
         // 0.1 give 2.3, which is then clamped to 0..pageCount.
         target.setScrollOffset(Math.min(Math.max(0.0F, target.scrollOffset + -dx * 7), target.pageCount));
      }
   }

   @Override
   public final void onInit() {
   }

   @Override
   public final void flushNodes() {
      super.flushNodes();
      boolean dragging = this.dragging;
      LinkedList velocities = this.velocities;
      TileCarousel strip = this.strip;
      if (!dragging) {
         velocities.clear();
         // Stops once the strip rests close to a whole tile, otherwise decays toward it.
         if (Math.abs(strip.velocity) < 0.0001 && Math.abs((strip.scrollOffset + 0.5F) % 1.0F - 0.5F) < 0.05F) {
            // Reached, for example, at offset 2.97: (3.47 % 1) - 0.5 = -0.03, which is within 0.05
            // of tile 3, with speed under 0.0001.
            strip.velocity = 0.0F;
         } else {
            float velocity = strip.velocity;
            float nearest = (float) Math.rint(strip.scrollOffset);
            float offset = strip.scrollOffset;
            // Subtracts a small pull proportional to the distance to the nearest tile, then damps
            // by 3%. At rest at offset 2.6, the nearest tile is 3, so velocity becomes -0.4e-5 ×
            // 0.97 ≈ -3.9e-6.
            strip.velocity = (velocity - (nearest - offset) * 1e-05F) * 0.97F;
            // Uses the same 7x factor and clamp as onDrag, scaled by frame time in ms. With the
            // velocity above and 16 ms, the offset grows by about 0.00043 toward 3.
            strip.setScrollOffset(Math.min(Math.max(0.0F, -strip.velocity * 7 * this.getMyRenderer().getFrameTimeMs() + offset), strip.pageCount));
         }
      }

      // On page 0 all motion is cancelled after this frame's step has already been applied.
      if (strip.host.pageIndex == 0) {
         strip.velocity = 0.0F;
         velocities.clear();
      }
   }

   @Override
   public final Function1 getListener() {
      return this.touchDispatcher;
   }

   @Override
   public final void updateMatrices() {
      TileCarousel strip = this.strip;
      // Uses the same wide-or-narrow split as LevelTile, so the strip and its tiles share one
      // height and vertical position.
      if (strip.host.root.host.renderer.getScaleX() > 1.0F) {
         this.scaleX = 0.5F;
         CarouselHost host = strip.host;
         float height = host.root.gameScene.unitSize * 0.85F;
         this.scaleY = height;
         this.posX = 0.5F;
         // With offsetX 1 this evaluates to half the strip height.
         this.posY = host.offsetX * height + -height / 2;
      } else {
         this.posX = 0.5F;
         CarouselHost host = strip.host;
         float spacing = host.root.gameScene.spacingSmall;
         this.posY = 2 * spacing * host.offsetX + -spacing / 2;
         this.scaleX = 0.8F;
         this.scaleY = spacing;
      }

      super.updateMatrices();
   }
}
