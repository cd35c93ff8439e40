/*
 * Forwards sensor readings to a SensorController. Layer 0 stores the whole event as lastEvent, and
 * any other layer stores only the event's values array as filtered. Accuracy changes are ignored.
 */
package app.game

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import app.scene.SensorController

/**
 *  Листенер событий сенсоров.
 */
class SensorListener(private val owner: SensorController,
                     private val layer: Int) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        when(layer) {
            0 -> owner.lastEvent = event
            else -> owner.filtered = event.values
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }
}
