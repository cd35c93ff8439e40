/*
 * Returns a Boolean as Any?, read again each time a row is recoloured. For example, totalLevels
 * 12, baseIndex 2 and threshold 10 give 10 ≥ 10, so the option is unlocked.
 */
package app.avatar

import app.game.ListItemNode

/**
 * ListItemNode.unlockCheck: true once the option is unlocked, that is when the collected score
 * (LevelProgress.totalLevels less baseIndex) has reached threshold. kind is 2, the unlock check.
 */
class UnlockCheck(val item: ListItemNode, val threshold: Int, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val progress = item.myRenderer.app.getLevelProgress()
        return progress.totalLevels - progress.baseIndex >= threshold
    }
}
