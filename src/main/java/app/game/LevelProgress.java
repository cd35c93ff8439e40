package app.game;

import android.util.SparseIntArray;
import app.scene.PaintScreen;
import velravan.alexey.princess2.GameApplicationSDK16;
import java.util.ArrayList;
import java.util.Iterator;

public final class LevelProgress {
    public final GameApplicationSDK16 app;
    public int totalLevels;
    public final SparseIntArray levelCounts;
    public final SparseIntArray bonusCounts;
    public final int baseIndex;

    public LevelProgress(GameApplicationSDK16 app) {
        this.app = app;
        this.levelCounts = new SparseIntArray();
        this.bonusCounts = new SparseIntArray();

        new ArrayList<>();
        // The game state may have no paint screen; the walk below is then skipped, as are null
        // targets.
        PaintScreen paintScreen = this.app.getExecutor().getGameState().paintScreen;
        // Walks every paint target's children without collecting anything
        if (paintScreen != null && paintScreen.paintList != null) {
            Iterator itNode = paintScreen.paintList.iterator();

            while(itNode.hasNext()) {
                ColorTarget paintWrapper = (ColorTarget)itNode.next();
                if (paintWrapper != null && paintWrapper.children != null) {
                    Iterator itConnectionNode = paintWrapper.children.iterator();

                    while(itConnectionNode.hasNext()) {
                        ListItemNode sprite = (ListItemNode)itConnectionNode.next();
                    }
                }
            }
        }

        // baseIndex is 0 for every instance.
        this.baseIndex = 0;
        // totalLevels holds the summed progress values, not the level count, and is not refreshed
        // when sumLevelCounts runs again.
        this.totalLevels = this.sumLevelCounts();
    }

    /**
     * Refills progress and bonus values for ids 0 to levelCount-1 and returns the sum of progress
     * only; bonuses are stored but not summed. Example: stored progress 2, 0 and 5 gives 7. A
     * levelCount of zero or less returns 0 and leaves both arrays as they were; keys beyond
     * levelCount from earlier calls stay.
     */
    public final int sumLevelCounts() {

        // Retrieves the total number of available levels from app configuration
        int levelCount = app.getConfig().levelIndex;
        int totalCount = 0;

        // Loops through all levels to retrieve progress and bonus data
        for (int i = 0; i < levelCount; i++) {
            // Retrieves the stored progress for the current level
            int progressCount = app.getPreferences().getInt("level_" + i);

            // Stores the progress count in the levelCounts array
            levelCounts.put(i, progressCount);

            // Retrieves the number of collected bonuses for the current level
            int bonusTotalCount = app.getPreferences().getInt("bonusesCount_" + i);

            // Stores the bonus count in the bonusCounts array
            bonusCounts.put(i, bonusTotalCount);

            // Adds the level's progress to the total
            totalCount += progressCount;
        }
        return totalCount;
    }
}
