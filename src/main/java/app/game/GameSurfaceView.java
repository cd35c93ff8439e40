package app.game;

import android.content.Context;
import android.view.SurfaceHolder;

public final class GameSurfaceView extends SurfaceViewBase {
   public final WallpaperEngine engine;

   public GameSurfaceView(WallpaperEngine engine, Context context) {
      // Set before the base constructor, which may already ask for the holder.
      this.engine = engine;
      super(context);
   }

   @Override
   public SurfaceHolder getHolder() {
      return this.engine.getSurfaceHolder();
   }
}
