package app.game;

import app.scene.GameScreen;

public final class CarouselHost {
   public boolean active;
   public float offsetX;
   public float offsetY;
   public int pageIndex;
   public final GameScreen root;
   public final UiOverlay scroller;
   public final TileCarousel carousel;

   public CarouselHost(GameScreen root, GameRenderer renderer) {
      this.root = root;
      this.scroller = new UiOverlay(this, renderer);
      // Created last, because the carousel's constructor reads root through this host.
      this.carousel = new TileCarousel(this, renderer);
   }
}
