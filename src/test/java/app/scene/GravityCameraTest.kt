/*
 * Adds a shadow gravity sensor before the app starts, switches gravity control on with the menu
 * toggle and checks that a listener is registered. It then plays a level and feeds gravity events
 * while drawing frames, reading back the level camera's Transform3. Held upright, the eye sits
 * behind and above the girl. Rolling the phone tips the camera's up vector to the side opposite
 * the roll.
 */
package app.scene

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.game.ToggleButton
import app.game.Transform3
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import velravan.alexey.princess2.AppHarness
import kotlin.math.cos
import kotlin.math.sin

/** Gravity control: the menu's toggle registers the sensors, and the level's camera turns with the phone. */
@RunWith(RobolectricTestRunner::class)
class GravityCameraTest {

    @Test
    fun theCameraFollowsThePhonesTilt() {
        val harness = AppHarness()
        val sensors = shadowOf(harness.app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)
        // The sensor is added before the menu starts, so it exists when the toggle registers its
        // listeners.
        sensors.addSensor(gravity)
        harness.untilMenu()
        val toggle = harness.scene.menu!!.widgets.first { it is ToggleButton && it.onPress is GravityToggleAction }
        harness.tap(toggle.posX, toggle.posY)
        val controller = harness.app.wallpaperSession
        assertNotNull(controller)
        assertTrue(sensors.hasListener(controller!!.accelListener))

        harness.playLevel()
        val world = harness.world()
        val camera = world.viewProjection.transform as Transform3
        // The phone held up at 45 degrees, then rolled to one side and the other.
        fun hold(roll: Double) = repeat(20) {
            val up = Math.PI / 4
            // Gravity of 9.81 is split by the roll and a fixed 45° pitch. With roll 0 that is (0,
            // 6.94, 6.94).
            val values = floatArrayOf((9.81 * sin(roll)).toFloat(), (9.81 * cos(roll) * sin(up)).toFloat(), (9.81 * cos(roll) * cos(up)).toFloat())
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity).setValues(values).setTimestamp(System.nanoTime()).build())
            harness.frame()
        }
        hold(0.0)
        // behind her and above
        assertTrue(camera.eye.values[1] < world.girlY - 1f)
        assertTrue(camera.eye.values[2] > world.girlZ + 1f)
        hold(0.3)
        // A positive roll pushes up's x below −0.2, and a negative roll pushes it above 0.2.
        assertTrue(camera.up.values[0] < -0.2f)
        hold(-0.3)
        assertTrue(camera.up.values[0] > 0.2f)
    }
}
