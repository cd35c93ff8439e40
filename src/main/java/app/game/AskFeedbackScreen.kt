/*
 * Feedback prompt scene whose clicks run onInit on the options they hit, plus a helper that opens
 * the app's store listing. dispatchClick lets the base scene handle the click first, then checks
 * the ok and send options in actions and then askButton. saveState and advance both return to the
 * menu. openMarket shares lastOpenTime with the screen to drop repeated opens. It targets the Play
 * Store app with an explicit component and falls back to the web listing.
 */
package app.game

import android.content.ComponentName
import android.content.Intent
import android.net.Uri

class AskFeedbackScreen(settings: GameSettings) : Scene(settings) {

    val askButton = OptionItem(this, 1)
    private val actions: ArrayList<Sprite> = ArrayList()

    init {
        val noButton = OptionItem(this, 2)
        val laterButton = OptionItem(this, 3)
        val okButton = OptionItem(this, 0)
        val sendButton = OptionItem(this, 4)

        actions.add(okButton)
        actions.add(sendButton)
    }

    override fun dispatchClick(x: Float, y: Float) {
        super.dispatchClick(x, y)

        // Overlapping options under one point each get onInit, in list order, before askButton is
        // checked.
        actions.forEach { action ->
            if (action.containsPoint(x, y)) {
                action.onInit()
            }
        }

        if (askButton.containsPoint(x, y)) {
            askButton.onInit()
        }
    }

    private var lastOpenTime: Long = 0

    override fun saveState() {
        host.lastPage = host.menu
    }

    fun advance() = saveState()

    override fun logNextFragment() {
        Logger.print("TMP", "nextFragment= AskFeedback")
    }

    companion object {
        fun openMarket(screen: AskFeedbackScreen) {
            val context = screen.host
            // A call less than 2000 ms after the last accepted one returns at once; the time is
            // stamped before any intent work, so a failed attempt still starts the wait.
            if (System.currentTimeMillis() - screen.lastOpenTime < 2000) return
            try {
                screen.lastOpenTime = System.currentTimeMillis()
                screen.apply {
                    Logger.debug("Feedback", "go to market")
                    val packageName = host.renderer.app.packageName
                    val uri = Uri.parse("market://details?id=$packageName")
                    val goToMarket = Intent("android.intent.action.VIEW", uri)
                    val infos =
                        host.renderer.app.packageManager.queryIntentActivities(goToMarket, 0)
                    var opened = false
                    // Only a resolved activity from the com.android.vending package is targeted;
                    // the first such match is used and the loop stops.
                    for (info in infos) {
                        if (info.activityInfo.applicationInfo.packageName == "com.android.vending") {
                            val activityInfo = info.activityInfo
                            val component = ComponentName(
                                activityInfo.applicationInfo.packageName,
                                activityInfo.name
                            )
                            // Starting an activity from a non-activity context needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            goToMarket.component = component
                            host.renderer.app.startActivity(goToMarket)
                            opened = true
                            break
                        }
                    }
                    if (!opened) {
                        val browserIntent = Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                        // Started from the application context, as the store intent above.
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        host.renderer.app.startActivity(browserIntent)
                    }
                }
            } catch (e: Throwable) {
                // Any error from resolving or starting either intent is logged and swallowed, so
                // the screen stays where it is.
                Logger.logThrowable(context.renderer.app.logger, e)
            }
        }
    }
}
