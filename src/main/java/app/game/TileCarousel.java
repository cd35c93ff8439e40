/*
 * Holds the state of the horizontal level strip. scrollOffset is a fractional tile index,
 * pageCount is the level index read from config, and tiles is a sparse map from index to
 * LevelTile, kept only near the current offset. setScrollOffset stores the offset, updates the
 * config's current level, and calls updateTiles. updateTiles refreshes pageCount, drops tiles
 * outside a window of three around the offset, creates the missing ones and lays every tile out.
 */
package app.game;

import android.util.SparseArray;

import java.util.ArrayList;

import app.core.ResourceHelper;
import app.math.Rounding;

public final class TileCarousel {
   public int pageCount;
   public float velocity;
   public final CarouselHost host;
   public float scrollOffset;
   public final SparseArray tiles;
   public final GlTexture indicator;
   public final SwipeArea swipeArea;

   public TileCarousel(CarouselHost host, GameRenderer renderer) {
      this.host = host;
      this.scrollOffset = -1.0F;
      this.tiles = new SparseArray<>();
      this.indicator = ResourceHelper.obtainTexture(renderer.uiFactory, 2131099871, 0, 0, 0, 0, 62);
      this.swipeArea = new SwipeArea(this, renderer);
      Scene root = host.root;
      root.gameScene.ui.getSettings();
      int levelIndex = root.host.app.getConfig().levelIndex;
      // Starts at the config's level index without going through setScrollOffset, so no tiles
      // exist until the first setScrollOffset or updateTiles call.
      this.scrollOffset = (float)Math.min(Integer.MAX_VALUE, levelIndex);
   }

   public final void updateTiles() {
      this.swipeArea.updateMatrices();
      Scene root = this.host.root;
      root.gameScene.ui.getSettings();
      this.pageCount = Math.min(Integer.MAX_VALUE, root.host.app.getConfig().levelIndex);
      float offset = this.scrollOffset;
      float radius = 3;
      // Casting truncates. At offset 4.6 with pageCount 5, first is (int)1.6 = 1 and last is
      // min(7, 7.6) = 7, so tiles 1 to 7 are kept.
      int first = (int)Math.max(0.0F, offset - radius);
      int last = (int)Math.min(this.pageCount + 2.0F, this.scrollOffset + radius);
      SparseArray tiles = this.tiles;

      // Iterates backwards so that removing entry i does not shift entries not yet visited.
      for (int i = tiles.size() - 1; -1 < i; --i) {
         if (tiles.keyAt(i) < first || tiles.keyAt(i) > last) {
            int key = tiles.keyAt(i);
            // Tiles past pageCount show the shared indicator texture, which must not be released.
            if (key <= this.pageCount) {
               LevelTile tile = (LevelTile)tiles.get(key);
               if (tile != null) {
                  ArrayList nodes = tile.nodes;
                  if (nodes != null) {
                     TexturedNode node = (TexturedNode)nodes.get(1);
                     if (node != null) {
                        GlTexture texture = node.texture;
                        if (texture != null) {
                           texture.release();
                        }
                     }
                  }
               }
            }

            // Also dropped from the root's widgets and touchables, so the root no longer holds a
            // tile that has left the window.
            root.widgets.remove(tiles.valueAt(i));
            root.touchables.remove(tiles.valueAt(i));
            // Removed by key only after valueAt(i) has been read, because removal shifts the
            // entries at higher positions.
            tiles.remove(key);
         }
      }

      // Creates every missing index from first to last inclusive. Nothing is created when the
      // window is empty.
      if (first <= last) {
         while (true) {
            if (tiles.get(first) == null) {
               tiles.put(first, new LevelTile(this, root.gameScene.renderer, first));
            }

            if (first == last) {
               break;
            }

            ++first;
         }
      }

      int size = tiles.size();

      // Lays out every tile in the window, including those that already existed.
      for (int i = 0; i < size; ++i) {
         LevelTile tile = (LevelTile)tiles.valueAt(i);
         if (tile != null) {
            tile.updateMatrices();
         }
      }
   }

   public final void setScrollOffset(float offset) {
      this.scrollOffset = offset;
      int rounded = Rounding.round(offset);
      CarouselHost host = this.host;
      Scene root = host.root;
      if (root.host.app.getConfig().currentLevel != rounded) {
         LevelStore selection = root.host.app.getConfig();
         // Capped at the level index. For example, if rounding yields 6 while levelIndex is 5,
         // currentLevel becomes 5.
         selection.currentLevel = Math.min(selection.levelIndex, rounded);
      }

      // host.carousel is this instance, because CarouselHost assigns it from its own constructor.
      host.carousel.updateTiles();
   }
}
