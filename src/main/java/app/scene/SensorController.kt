/*
 * Chooses a motion sensor and a gyroscope from the device's sensor list, registers a
 * SensorListener for each at game delay, and unregisters them in stop. start must run before stop,
 * because stop only unregisters the listeners that start stored in accelListener and gyroListener.
 * The class also holds orientation state (rotation, values, lastTimestamp) and constants, and
 * exposes each under a second name for callers.
 */
package app.scene

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import app.game.Quaternion
import app.game.SensorListener
import app.game.Vector3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import velravan.alexey.princess2.GameApplicationSDK16
import java.util.concurrent.Executors

class SensorController(val app: GameApplicationSDK16) {
    var accelListener: SensorListener? = null
    var gyroListener: SensorListener? = null
    var lastTimestamp: Long = 0
    var lastEvent: SensorEvent? = null

    init {
        val service = Executors.newSingleThreadExecutor()
        CoroutineScope(service.asCoroutineDispatcher())
    }

    var rotation: Quaternion = Quaternion.IDENTITY
    val baseAxis: Vector3 = Vector3(0.0f, 0.0f, 1.0f)
    val filterFactor: Float = 0.1f
    val gravity: Vector3 = Vector3(0.0f, 0.0f, 1.0f)
    val nanoToSeconds: Float = 1.0E-9f
    var values: FloatArray = FloatArray(3)

    // Other names the callers use for the members above.
    var filtered: FloatArray get() = values; set(value) { values = value }
    /**
     * rotationRate and filtered return the same array object as values, so a write through one is
     * seen through the others.
     */
    val rotationRate: FloatArray get() = values
    var orientation: Quaternion get() = rotation; set(value) { rotation = value }
    val forward: Vector3 get() = baseAxis
    val smoothing: Float get() = filterFactor
    val timeScale: Float get() = nanoToSeconds
    var lastTime: Long get() = lastTimestamp; set(value) { lastTimestamp = value }
    /**
     * These are aliases that simply delegate to start and stop.
     */
    fun registerSensors() = start()
    fun unregisterSensors() = stop()

    fun start() {
        val sensorManager: SensorManager =
            app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val list: List<Sensor> = sensorManager.getSensorList(Sensor.TYPE_ALL)
        // Prefer the gravity sensor, fall back to the accelerometer
        var motionType = -1
        // A gravity sensor wins whenever one is found, whatever its position in the list; the
        // accelerometer is taken only while nothing is chosen yet. For example, [gravity,
        // accelerometer] ends with TYPE_GRAVITY.
        for (sensor in list) {
            val type = sensor.type
            if (type == Sensor.TYPE_ACCELEROMETER) {
                if (motionType == -1) {
                    motionType = Sensor.TYPE_ACCELEROMETER
                }
            } else if (type == Sensor.TYPE_GRAVITY) {
                motionType = Sensor.TYPE_GRAVITY
            }
        }
        // This stays -1 when the device lists no gyroscope, and then no gyro listener is created.
        var gyroType = -1
        for (sensor in list) {
            if (sensor.type == Sensor.TYPE_GYROSCOPE) {
                gyroType = Sensor.TYPE_GYROSCOPE
            }
        }
        if (gyroType != -1) {
            val gyroSensor: Sensor? = sensorManager.getDefaultSensor(gyroType)
            if (gyroSensor != null) {
                // The gyro listener is built with 1 and the motion listener with 0.
                val listener = SensorListener(this, 1)
                this.gyroListener = listener
                sensorManager.registerListener(listener, gyroSensor, SensorManager.SENSOR_DELAY_GAME)
            }
        }
        // If neither motion type was found, motionType is still -1 here, and no listener is
        // registered unless this lookup returns a sensor.
        val motionSensor: Sensor? = sensorManager.getDefaultSensor(motionType)
        if (motionSensor != null) {
            val listener = SensorListener(this, 0)
            this.accelListener = listener
            sensorManager.registerListener(listener, motionSensor, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    /**
     * The listener fields are not cleared afterwards, so a later stop unregisters the same
     * listeners again.
     */
    fun stop() {
        val sensorManager: SensorManager =
            app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accel = accelListener
        if (accel != null) {
            sensorManager.unregisterListener(accel)
        }
        val gyro = gyroListener
        if (gyro != null) {
            sensorManager.unregisterListener(gyro)
        }
    }
}
