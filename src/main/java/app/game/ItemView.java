/*
 * A level-list sprite that shows one level's star count as a text texture. Each frame it sizes and
 * places itself from the game's levelItem sprite and the PageScroller's scroll state. While the
 * keyboard is not shifted, it fades its text node in step with its first node.
 */
package app.game;

import app.core.ResourceHelper;
import app.util.Interpolator;
import java.util.ArrayList;
import kotlin.collections.CollectionsKt;

public final class ItemView extends Sprite {
    public final PageScroller levelList;
    public final int index;

    public ItemView(PageScroller levelList, GameRenderer gameRenderer, int index) {
        super(levelList.game.rates, gameRenderer);
        this.levelList = levelList;
        this.index = index;
        ResourceHelper resourceHelper = gameRenderer.uiFactory;
        ArrayList<LevelInfo> items = levelList.game.rates.getPendingItems();
        LevelInfo levelInfo;
        // With no pending items or a null entry, stars is null and String.valueOf turns it into
        // the text "null". An index past the end of items throws.
        Integer stars = (items == null || (levelInfo = items.get(index)) == null) ? null : levelInfo.stars;
        addFlippedTexture(resourceHelper.obtainTextTexture(String.valueOf(stars)), true);
        CollectionsKt.last(this.nodes).maxScale = 0.8f;
        // The text starts fully transparent, and flushNodes raises its alpha afterwards.
        CollectionsKt.last(this.nodes).color[3] = 0.0f;
    }

    @Override
    public final void updateMatrices() {
        Sprite sprite = this.levelList.game.levelItem;
        if (sprite != null) {
            this.scaleX = sprite.scaleX * 0.15f;
            float rowHeight = this.levelList.scrollSpeed;
            this.scaleY = rowHeight;
            this.posX = (sprite.scaleX * 0.4f) + sprite.posX;
            // Rows stack from a base of half a row past posY - scaleY/2. For example, posY 0,
            // scaleY 1 and rowHeight 0.2 give a base of -0.4.
            this.posY = Interpolator.position(this.index, this.levelList.scrollOffset, rowHeight, (sprite.posY - (sprite.scaleY / 2)) + (rowHeight / 2));
            // Only the last row has the blue channel of its text node cleared.
            if (this.index == this.levelList.levels.size() - 1) {
                CollectionsKt.last(this.nodes).color[2] = 0.0f;
            }
        }
        super.updateMatrices();
    }

    @Override
    public final void flushNodes() {
        // While the keyboard is shifted, neither the fade step nor super.flushNodes runs.
        if (!this.levelList.game.keyboard.shifted) {
            TexturedNode lastOrNull = CollectionsKt.lastOrNull(this.nodes);
            if (lastOrNull != null) {
                float[] color = lastOrNull.color;
                if (color != null) {
                    // fade in the last node following the first one
                    color[3] = Math.min(1.0f, this.nodes.get(0).color[3] + 0.1f);
                }
            }
            super.flushNodes();
        }
    }
}
