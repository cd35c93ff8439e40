/*
 * A settings-screen entry labelled with the policy string; activating it opens the policy page
 * through an ACTION_VIEW intent, and does nothing when there is no activity.
 */
package app.game

import android.content.Intent
import android.net.Uri
import velravan.alexey.princess2.R

class PrivacyPolicyButton(val host: SettingsScreen) : Widget(host, host.host.renderer, host.host.renderer.uiFactory.obtainTextTexture(host.host.renderer.app.getString(R.string.policy))) {
    val policyIntent = Intent("android.intent.action.VIEW", Uri.parse("http://studio.example/privacy.html"))

    override fun onInit() {
        host.host.renderer.app.activity?.startActivity(policyIntent)
    }

    init {
        println("privacy policy=http://studio.example/privacy.html")
    }
}
