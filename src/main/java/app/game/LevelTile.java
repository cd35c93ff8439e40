/*
 * Draws one numbered tile in the horizontal level carousel. Node 0 is a background image. Node 1
 * shows the tile's own number label, or the carousel's shared indicator when the index is past
 * pageCount. Each updateMatrices call fades both nodes by their distance from the scroll offset,
 * tints the label by score share, and sizes and places the tile from the swipe area or from scene
 * spacing, depending on renderer scale. onInit scrolls the carousel to this tile and stops its
 * momentum.
 */
package app.game;

import java.util.ArrayList;

import app.util.Interpolator;
import app.core.ResourceHelper;
import kotlin.collections.CollectionsKt;

public final class LevelTile extends Sprite {
   public final TileCarousel strip;
   public final int index;
   public final GlTexture numberLabel;

   public LevelTile(TileCarousel strip, GameRenderer renderer, int index) {
      super(strip.host.root, renderer);
      this.strip = strip;
      CarouselHost host = strip.host;
      this.index = index;
      // Numbers are shown from 1, so tile index 0 reads "1". The text is drawn at twice the
      // renderer's font size.
      GlTexture label = ResourceHelper.obtainTextTexture(renderer.uiFactory, String.valueOf(index + 1), renderer.fontSize * 2, 60);
      this.numberLabel = label;
      this.addTexture(ResourceHelper.obtainTexture(renderer.uiFactory, 2131099810, 0, 0, 0, 0, 62));
      // Node 1 starts with the shared indicator, and updateMatrices swaps it for numberLabel once
      // the tile is within pageCount.
      this.addFlippedTexture(strip.indicator, true);
      ((TexturedNode) CollectionsKt.last(this.nodes)).maxScale = 0.7F;
      // Registered in the root's touchables here, and removed again by TileCarousel.updateTiles
      // when the tile leaves the visible window.
      host.root.touchables.add(this);
   }

   @Override
   public final void onInit() {
      TileCarousel strip = this.strip;
      int pageCount = strip.pageCount;
      int index = this.index;
      // Only tiles up to pageCount move the carousel. The window also builds tiles up to pageCount
      // + 2, and tapping those changes nothing but the stop below.
      if (index <= pageCount) {
         strip.setScrollOffset(index);
      }

      // Clearing velocity and the drag samples keeps SwipeArea's momentum step from carrying the
      // strip away from the chosen tile.
      strip.velocity = 0.0F;
      strip.swipeArea.velocities.clear();
   }

   @Override
   public final void updateMatrices() {
      ArrayList nodes = this.nodes;
      TexturedNode label = (TexturedNode) nodes.get(1);
      TileCarousel strip = this.strip;
      int pageCount = strip.pageCount;
      int index = this.index;
      // Tiles past the unlocked range show the shared indicator instead of their number.
      label.texture = index > pageCount ? strip.indicator : this.numberLabel;
      float[] color = ((TexturedNode) nodes.get(1)).color;
      // Alpha falls by 1/2.2 per tile of distance: about 0.55 at distance 1, about 0.09 at 2, and
      // below zero past 2.2. The background node copies it.
      color[3] = 1.0F - Math.abs(index - strip.scrollOffset) / 2.2F;
      ((TexturedNode) nodes.get(0)).color[3] = ((TexturedNode) nodes.get(1)).color[3];
      int maxScore = strip.host.root.host.app.getLevelProgress().bonusCounts.get(index);
      int score = strip.host.root.host.app.getLevelProgress().levelCounts.get(index);
      // Tiles at or past pageCount are drawn white. At exactly pageCount the number still shows,
      // but untinted.
      if (index >= strip.pageCount) {
         ((TexturedNode) nodes.get(1)).color[0] = 1.0F;
         ((TexturedNode) nodes.get(1)).color[1] = 1.0F;
         ((TexturedNode) nodes.get(1)).color[2] = 1.0F;
      } else if (maxScore != 0) {
         // Tints from red to green by the share of the best score reached.
         float[] tint = ((TexturedNode) nodes.get(1)).color;
         // Share 0.5 gives ratio 0, which is pure red. Share 0.8 gives 0.9, so red 0.1 and green
         // 0.9. Share 1 gives 1.5, so red -0.5 and green 1.5. When maxScore is 0 this branch is
         // skipped, which avoids an infinite or NaN ratio.
         float ratio = (score * 1.0F / maxScore - 0.5F) * 3.0F;
         tint[0] = 1.0F - ratio;
         ((TexturedNode) nodes.get(1)).color[1] = ratio;
         ((TexturedNode) nodes.get(1)).color[2] = 0.0F;
      }

      // When renderer scaleX is above 1, the tile is a fifth of the swipe area's width and its
      // full height. Otherwise it takes the scene's spacing values.
      if (strip.host.root.host.renderer.getScaleX() > 1.0F) {
         Sprite swipeArea = strip.swipeArea;
         float width = this.scaleX = swipeArea.scaleX / 5;
         float height = swipeArea.scaleY;
         this.scaleY = height;
         this.posX = Interpolator.position(index, strip.scrollOffset, width, 0.5F);
         // Same vertical formula SwipeArea uses for itself, so tiles sit on the strip. With
         // offsetX 1 this is half the height.
         this.posY = strip.host.offsetX * height + -height / 2;
      } else {
         CarouselHost host = strip.host;
         GameScene scene = host.root.gameScene;
         float width = this.scaleX = scene.spacingTiny;
         float spacing = scene.spacingSmall;
         this.scaleY = spacing;
         this.posX = Interpolator.position(index, strip.scrollOffset, width, 0.5F);
         this.posY = spacing * 2 * host.offsetX + -spacing / 2;
      }

      super.updateMatrices();
   }
}
