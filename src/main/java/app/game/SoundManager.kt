/*
 * Owns one SoundPool for game sounds, limited to five simultaneous streams, and reports load
 * completions to a SoundLoadListener that is given this manager. soundIds maps integer keys to
 * SoundHandle objects, and playClick plays the click handle with fixed arguments.
 */
package app.game

import android.media.AudioAttributes
import android.media.SoundPool
import velravan.alexey.princess2.GameApplicationSDK16
import java.util.HashMap

class SoundManager(@JvmField val app: GameApplicationSDK16) {
    @JvmField
    val soundIds: HashMap<Int, SoundHandle> = HashMap()
    @JvmField
    val soundPool: SoundPool
    /** The back key's click, filled by GameApplicationSDK16.loadActivityResources. */
    @JvmField
    var click: SoundHandle? = null

    init {
        soundPool = SoundPool.Builder().setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        )
            .setMaxStreams(5).build()
        soundPool.setOnLoadCompleteListener(SoundLoadListener(this))
    }

    fun playClick() {
        // Does nothing until click has been set.
        click?.let { SoundHandle.play(it, 1.0f, 12) }
    }
}
