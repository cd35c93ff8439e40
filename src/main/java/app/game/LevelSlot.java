/*
 * A sprite for one entry in a PageScroller's level list. Slots 0, 1 and 2 carry fixed image
 * textures, and every later slot shows its level number as text. Each slot starts fully
 * transparent and gains alpha on every flushNodes call while the keyboard is not shifted.
 * updateMatrices places the slot in a column to the left of the game's level item, stacked by the
 * list's scroll speed and moved by its scroll offset.
 */
package app.game;

import java.util.ArrayList;

import app.util.Interpolator;
import app.core.ResourceHelper;
import kotlin.collections.CollectionsKt;

public final class LevelSlot extends Sprite {
   public final PageScroller levelList;
   public final int index;

   public LevelSlot(PageScroller levelList, GameRenderer renderer, int index) {
      super(levelList.game.rates, renderer);
      this.levelList = levelList;
      this.index = index;
      GlTexture texture;
      if (index != 0) {
         if (index != 1) {
            if (index != 2) {
               // Stays null when the level list or its entry is missing, and String.valueOf then
               // turns it into text as it stands.
               Integer levelNumber = null;
               ResourceHelper factory = renderer.uiFactory;
               ArrayList levels = levelList.game.rates.getLevels();
               if (levels != null) {
                  // Uses index directly, so the list must have more than index entries or get
                  // throws.
                  LevelInfo info = (LevelInfo)levels.get(index);
                  if (info != null) {
                     levelNumber = info.levelNumber;
                  }
               }

               texture = ResourceHelper.obtainTextTexture(factory, String.valueOf(levelNumber), 0, 62);
            } else {
               texture = ResourceHelper.obtainTexture(renderer.uiFactory, 2131099751, 0, 0, 0, 0, 62);
            }
         } else {
            texture = ResourceHelper.obtainTexture(renderer.uiFactory, 2131099848, 0, 0, 0, 0, 62);
         }
      } else {
         texture = ResourceHelper.obtainTexture(renderer.uiFactory, 2131099790, 0, 0, 0, 0, 62);
      }

      // This flipped texture becomes the last node. It gets a maximum scale of 0.8 and alpha 0, so
      // the slot is invisible until flushNodes fades it in.
      this.addFlippedTexture(texture, true);
      TexturedNode node = (TexturedNode)CollectionsKt.last(this.nodes);
      node.maxScale = 0.8F;
      node.color[3] = 0.0F;
   }

   @Override
   public final void flushNodes() {
      // While shifted, both the fade and the base flushNodes are skipped.
      if (!this.levelList.game.keyboard.shifted) {
         // Fades the slot in step by step.
         ArrayList nodes = this.nodes;
         TexturedNode node = (TexturedNode)CollectionsKt.lastOrNull(nodes);
         if (node != null) {
            float[] color = node.color;
            if (color != null) {
               // Reads the first node's alpha and writes the last node's. When these are the same
               // node, alpha goes 0, 0.1, 0.2 and so on, reaching 1 after about ten calls, and min
               // keeps it at 1.
               color[3] = Math.min(1.0F, ((TexturedNode)nodes.get(0)).color[3] + 0.1F);
            }
         }

         super.flushNodes();
      }
   }

   @Override
   public final void updateMatrices() {
      PageScroller levelList = this.levelList;
      Sprite anchor = levelList.game.levelItem;
      // Without an anchor the position and scale keep their previous values, but the matrices are
      // still rebuilt.
      if (anchor != null) {
         // The slot is a tenth of the anchor's width, placed 0.4 anchor widths to the left of the
         // anchor's posX, and one scrollSpeed tall.
         this.scaleX = anchor.scaleX * 0.1F;
         float scrollSpeed = levelList.scrollSpeed;
         this.scaleY = scrollSpeed;
         this.posX = anchor.posX - anchor.scaleX * 0.4F;
         float top = anchor.posY;
         float height = anchor.scaleY;
         int index = this.index;
         // The base value is anchor posY minus half the anchor height plus half the slot height.
         // For example, posY 10, height 4 and scrollSpeed 2 give 10 - 2 + 1 = 9.
         this.posY = Interpolator.position(index, levelList.scrollOffset, scrollSpeed, scrollSpeed / 2 + (top - height / 2));
         // The last slot in the list has its blue channel set to zero on every update.
         if (index == levelList.levels.size() - 1) {
            ((TexturedNode)CollectionsKt.last(this.nodes)).color[2] = 0.0F;
         }
      }

      super.updateMatrices();
   }
}
