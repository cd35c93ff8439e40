package app.game;

import app.scene.MenuScreen;

public final class CarouselHost {
   public boolean active;
   public float offsetX;
   public float offsetY;
   public int pageIndex;
   public final MenuScreen root;
   public final UiOverlay scroller;
   public final TileCarousel carousel;

   public CarouselHost(MenuScreen root, GameRenderer renderer) {
      this.root = root;
      // 1 places the strip on screen, under the top buttons (0 would leave it above the top edge).
      this.offsetX = 1.0F;
      this.scroller = new UiOverlay(this, renderer);
      // Created last, because the carousel's constructor reads root through this host.
      this.carousel = new TileCarousel(this, renderer);
   }
}
