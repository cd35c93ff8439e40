/*
 * Level counters for the application, both seeded from the integer preference levelId at
 * construction; nothing in this class writes them back.
 */
package app.game;

import velravan.alexey.princess2.GameApplicationSDK16;

public final class LevelStore {
    public final GameApplicationSDK16 app;
    public int currentLevel;
    public int levelIndex;

    /**
     * Both fields start from the stored levelId and change independently afterwards.
     */
    public LevelStore(GameApplicationSDK16 sdk) {
        this.app = sdk;
        int levelId = app.getPreferences().getInt("levelId");
        levelIndex = levelId;
        currentLevel = levelId;
    }
}
