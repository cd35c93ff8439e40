/*
 * Scene for active play that owns a pause button. enter sets the game mode to Pause and exit sets
 * it to Progress. A click goes to the base scene first, then calls the pause button's onInit when
 * the click falls inside it. saveState stores the scene's menu as lastPage.
 */
package app.game;

public final class PlayingState extends Scene {
   public final PulsingButton pauseButton = new PulsingButton(this);

   public PlayingState(GameScene scene) {
      super(scene);
   }

   @Override
   public final void dispatchClick(float x, float y) {
      super.dispatchClick(x, y);
      PulsingButton pauseButton = this.pauseButton;
      if (pauseButton.containsPoint(x, y)) {
         pauseButton.onInit();
      }
   }

   @Override
   public final void exit() {
      this.host.app.getGame().state = GameMode.Progress;
   }

   @Override
   public final void saveState() {
      GameScene scene = this.gameScene;
      scene.lastPage = scene.getMenu();
   }

   @Override
   public final void logNextFragment() {
      Logger.print("TMP", "nextFragment= Pause");
   }

   @Override
   public final void enter() {
      super.enter();
      this.host.app.getGame().state = GameMode.Pause;
   }
}
