package app.game;

import java.util.ArrayList;

import app.scene.PaintScreen;

public final class PaintItem extends ColorTarget {
   public DressColorBrush panel;
   public final PaintScreen screen;
   public final ArrayList entries = new ArrayList<>();
   public final ColorPalette gestures;
   public final UiOverlay motion;

   public PaintItem(PaintScreen screen, PaintScreen owner) {
      // screen is assigned before super, so it is already set if the base constructor calls back
      // into this class.
      this.screen = screen;
      super(new int[1], "", owner);
      this.scale = 0.35F;
      this.gestures = new ColorPalette(screen, this);
      this.motion = new UiOverlay(this);
   }
}
