/*
 * Plain record of one level: its number, earned star count and title.
 */
package app.game;

public final class LevelInfo {
   public int levelNumber;
   public int stars;
   public String title;
}
