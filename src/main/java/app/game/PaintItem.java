/*
 * Colour target for the paint screen. It starts with a one-element colour array and an empty
 * caption, draws at scale 0.35, and holds a ColorPalette and a UiOverlay built around itself.
 */
package app.game;

import java.util.ArrayList;

import app.scene.PaintScreen;

public final class PaintItem extends ColorTarget {
   public ColorGrid panel;
   public final PaintScreen screen;
   public final ArrayList entries = new ArrayList<>();
   public final ColorPalette gestures;
   /** gestures as DressUpScene names it: the frame of the picker page. */
   public final ColorPalette frame;
   public final UiOverlay motion;

   public PaintItem(PaintScreen screen, PaintScreen owner) {
      super(new int[1], "", owner);
      this.screen = screen;
      this.scale = 0.35F;
      this.gestures = new ColorPalette(screen, this);
      // frame and gestures refer to the same palette object.
      this.frame = this.gestures;
      this.motion = new UiOverlay(this);
   }
}
