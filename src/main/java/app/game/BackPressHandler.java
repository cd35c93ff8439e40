/*
 * Handles the back gesture for GameActivity. It plays the click sound, then asks the current scene
 * page, if there is one, to save its state. Any exception raised while looking up or saving the
 * page is logged through the application logger instead of propagating.
 */
package app.game;

import android.window.OnBackInvokedCallback;

import velravan.alexey.princess2.GameActivity;

public final class BackPressHandler implements OnBackInvokedCallback {
   public final GameActivity activity;

   public BackPressHandler(GameActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onBackInvoked() {
      GameActivity activity = this.activity;
      activity.getMyApplication().getAudio().playClick();

      try {
         Scene page = activity.getMyApplication().getExecutor().getGameState().currentPage;
         if (page != null) {
            page.saveState();
         }
      } catch (Throwable e) {
         Logger.logThrowable(activity.getMyApplication().getLogger(), e);
      }
   }
}
