/*
 * Plain Thread with one task field. run is not overridden, so starting it does nothing with task.
 */
package app.thread

/**
 * Thread started once by GameApplicationSDK16.onCreate with the task it was given. The task
 * (app.scene.InstanceFactory) has no run body in this code, so the thread only holds it.
 */
class StartupThread : Thread() {
    var task: Any? = null
}
