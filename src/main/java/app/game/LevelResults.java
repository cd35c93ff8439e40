/*
 * Holds the immutable outcome of a level: whether it succeeded, the score reached, the maximum
 * score and the unlocked paints. Equality, hash and text form are all based on these four values.
 */
package app.game;

import java.util.List;

public final class LevelResults {
   public final boolean isSuccess;
   public final int levelScore;
   public final int maxScore;
   /**
    * Declared as Object but filled from the List argument. equals and hashCode call methods on it,
    * so a null list makes both throw NullPointerException.
    */
   public final Object unlockedPaints;

   public LevelResults(boolean isSuccess, int levelScore, int maxScore, List unlockedPaints) {
      this.isSuccess = isSuccess;
      this.levelScore = levelScore;
      this.maxScore = maxScore;
      this.unlockedPaints = unlockedPaints;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof LevelResults)) return false;

      LevelResults levelResults = (LevelResults)other;
      return isSuccess == levelResults.isSuccess &&
            levelScore == levelResults.levelScore &&
            maxScore == levelResults.maxScore &&
            unlockedPaints.equals(levelResults.unlockedPaints);
   }

   @Override
   public final int hashCode() {
      // 1231 and 1237 are the values Boolean.hashCode returns for true and false. Each further
      // field is folded in with the usual factor of 31.
      int sum = isSuccess ? 1231 : 1237;
      sum = (sum * 31) + levelScore;
      sum = (sum * 31) + maxScore;
      sum = (sum * 31) + unlockedPaints.hashCode();

      return sum;
   }

   @Override
   public final String toString() {
      // Produces text such as LevelResults(isSuccess=true, levelScore=3, maxScore=5,
      // unlockedPaints=[]).
      return String.format(
            "%s(isSuccess=%s, levelScore=%s, maxScore=%s, unlockedPaints=%s)",
            LevelResults.class.getSimpleName(), isSuccess, levelScore, maxScore, unlockedPaints
      );
   }
}
