package app.game.dispatch

import android.opengl.GLES20
import android.opengl.Matrix
import app.ads.AdsInitializer
import app.callbacks.ConsentListener
import app.game.Transform3
import app.game.GameScope
import app.game.GameMode
import app.game.RenderTexture
import app.game.ViewProjection
import app.scene.MenuScreen
import app.scene.analytics
import app.scene.currentLevel
import app.scene.number
import com.wortise.ads.consent.ConsentManager
import kotlinx.coroutines.launch

/**
 * Each instance is a zero-argument callback chosen by id. args must be the type the chosen branch
 * casts to, or invoke throws ClassCastException. Any id not listed does nothing.
 */
class LambdaDispatcher(@JvmField val id: Int, @JvmField val args: Any?) : () -> Any? {

	override fun invoke(): Any? = when (id) {

		// Starts the selected level: stops the pager, switches to the play screen and logs the event
		7 -> {
			// Stopping the level carousel's velocity keeps it from moving behind the play
			// screen.
			val screen = args as MenuScreen
			val overlay = screen.carousel
			val screens = screen.screens
			if (overlay != null) {
				overlay.carousel.velocity = 0f
			}
			screens.currentScreen = screens.play
			val app = screens.context.app
			// A level already played to its end (lost, or won and chosen again) starts anew.
			if (app.currentLevel().isGameOver()) app.createGame(app.getConfig().currentLevel)
			// The state is set before the level is handed to the play screen.
			app.currentLevel().state = GameMode.Progress
			screens.play.state = app.currentLevel()
			app.analytics().logEvent("start_level", "" + app.currentLevel().number)
			Unit
		}

		// Renders the target's nodes into its framebuffer and returns whether the frame is complete
		8 -> {
			// The framebuffer binding and the viewport are restored whatever the result.
			val target = args as RenderTexture
			GLES20.glViewport(0, 0, target.targetWidth, target.targetHeight)
			val context = target.renderer
			val clearColor = target.vertexData
			// Slot 0 holds the texture and slot 1 the framebuffer. The !! throws if no names were
			// made.
			val framebuffer = target.cacheState.getForCurrentThread()!!
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[1])
			GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3])
			// Depth is cleared too when the target has a depth buffer.
			if (target.useDepth) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
			} else {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
			}
			val rendered = target.processNodes()
			// This must run after the nodes are drawn, so later drawing goes to the default
			// framebuffer.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
			context.setClearColor(context.bgColor)
			val minFilter = target.minFilter
			// Mipmaps matter only for mipmapped min filters. They are rebuilt after every render
			// because the level-0 texture contents have just changed.
			if (minFilter == GLES20.GL_LINEAR_MIPMAP_LINEAR || minFilter == GLES20.GL_LINEAR_MIPMAP_NEAREST) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, framebuffer[0])
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
			}
			// The texture names are published for this thread only for completed frames.
			if (rendered) {
				val threadId = Thread.currentThread().id
				target.cache!![threadId] = framebuffer
				target.cachedThreadId = threadId
				target.cachedArray = framebuffer
			}
			// Puts the viewport back to the full context size for on-screen drawing.
			GLES20.glViewport(0, 0, context.getWidth(), context.getHeight())
			rendered
		}

		// Recomputes result = projection * view, refreshing both matrices if needed
		9 -> {
			val viewProjection = args as ViewProjection
			val result = viewProjection.matrix
			val projection = viewProjection.projection
			if (projection.dirty) {
				projection.updater.invoke()
			}
			val projectionMatrix = projection.matrix
			val view = viewProjection.view
			if (view.dirty) {
				view.animator.invoke()
			}
			// Both matrices are refreshed first so the product is never stale. Projection is on
			// the left, so the view transform applies to vertices first.
			Matrix.multiplyMM(result, 0, projectionMatrix, 0, view.matrix, 0)
			viewProjection.dirty = false
			Unit
		}

		10 -> {
			val camera = args as Transform3
			val matrix = camera.matrix
			val eye = camera.eye.values
			val eyeX = eye[0]
			val eyeY = eye[1]
			val eyeZ = eye[2]
			val center = camera.center.values
			val centerX = center[0]
			val centerY = center[1]
			val centerZ = center[2]
			val up = camera.up.values
			Matrix.setLookAtM(matrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, up[0], up[1], up[2])
			camera.dirty = false
			Unit
		}

		11 -> {
			val initializer = args as AdsInitializer
			println("Wortis init complete")
			// Consent is requested only when an activity is attached. Ads start in either case.
			val activity = initializer.manager.app.activity
			if (activity != null) {
				ConsentManager.requestIfRequired(activity, ConsentListener(10))
			}
			GameScope.launch { initializer.startAds() }
			Unit
		}

		else -> Unit
	}
}
