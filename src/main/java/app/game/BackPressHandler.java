package app.game;

import android.window.OnBackInvokedCallback;

import velravan.alexey.princess2.GameActivity;

/**
 * Back-gesture callback. It passes the back key to the current page (saveState).
 */
public final class BackPressHandler implements OnBackInvokedCallback {
   public final GameActivity activity;

   public BackPressHandler(GameActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onBackInvoked() {
      GameActivity activity = this.activity;
      try {
         Scene page = activity.getApp().getExecutor().getGameState().currentPage;
         if (page != null) {
            page.saveState();
         }
      } catch (Throwable e) {
         Logger.logThrowable(activity.getApp().getLogger(), e);
      }
   }
}
