/*
 * Builds a score message for a paint item from its group's caption, replacing each "10" with the
 * total score minus the number of unlocked levels. It then posts a TaskRunnable with the message
 * to the activity's UI thread, at most once per two seconds.
 */
package app.game;

import android.app.Activity;

import app.scene.PaintScreen;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ScoreToastAction implements Function0<Object> {
   public final PaintScreen screen;
   public final PaintScreen toastScreen;
   public final ListItemNode item;
   public final int totalScore;

   public ScoreToastAction(PaintScreen screen, PaintScreen toastScreen, ListItemNode item, int totalScore) {
      this.screen = screen;
      this.toastScreen = toastScreen;
      this.item = item;
      this.totalScore = totalScore;
   }

   @Override
   public final Object invoke() {
      ColorTarget group = this.item.group;
      String caption = group.caption;
      LevelProgress progress = group.owner.host.renderer.app.getLevelProgress();
      // Clamped at 0. For example, totalLevels 12 and baseIndex 4 give 8, so a totalScore of 20
      // puts "12" into the caption.
      int unlocked = Math.max(0, progress.totalLevels - progress.baseIndex);
      // replace substitutes every occurrence of "10" in the caption, not only the first.
      String message = caption.replace("10", "" + (this.totalScore - unlocked));
      long currentTimeMillis = System.currentTimeMillis();
      PaintScreen toastScreen = this.toastScreen;
      // Shows the message at most once every two seconds.
      if (currentTimeMillis - toastScreen.lastTime > 2000L) {
         toastScreen.lastTime = System.currentTimeMillis();
         Activity activity = toastScreen.gameScene.ui.activity;
         // Without an activity the message is dropped, but lastTime has already moved, so the next
         // attempt still waits two seconds.
         if (activity != null) {
            activity.runOnUiThread(new TaskRunnable(1, activity, message));
         }
      }

      return Unit.INSTANCE;
   }
}
