package app.game.dispatch

import android.app.Application
import android.opengl.GLES20
import android.opengl.Matrix
import app.ads.AdsInitializer
import app.callbacks.CallbackDispatcher
import app.game.Camera
import app.game.GameScope
import app.game.GameState
import app.game.RenderTarget
import app.game.ViewProjection
import app.scene.GameScreen
import com.wortise.ads.appopen.AppOpenActivity
import com.wortise.ads.appopen.AppOpenManager
import com.wortise.ads.consent.ConsentManager
import com.wortise.ads.mediation.MediationAdapter
import com.wortise.ads.mediation.bases.BaseAdapter
import com.wortise.ads.rewarded.RewardedActivity
import kotlinx.coroutines.launch

/**
 * Each instance is a zero-argument callback chosen by id. args must be the type the chosen branch
 * casts to, or invoke throws ClassCastException. Any id not listed falls to the else branch.
 */
class LambdaDispatcher(@JvmField val id: Int, @JvmField val args: Any?) : () -> Any? {

	override fun invoke(): Any? = when (id) {

		0 -> com.wortise.ads.consent.iab.e_2.b(args as com.wortise.ads.consent.iab.e_2)

		1 -> com.wortise.ads.html.mraid.c_2.b(args as com.wortise.ads.html.mraid.c_2)

		2 -> com.wortise.ads.html.mraid.f_2.b(args as com.wortise.ads.html.mraid.f_2)

		3 -> com.wortise.ads.html.mraid.g_2.h(args as com.wortise.ads.html.mraid.g_2)

		4 -> BaseAdapter.a(args as BaseAdapter)

		5 -> com.wortise.ads.network.impl.c_2.b(args as com.wortise.ads.network.impl.c_2)

		6 -> RewardedActivity.o(args as RewardedActivity)

		// Starts the selected level: stops the pager, switches to the play screen and logs the event
		7 -> {
			// Stopping the overlay page's velocity keeps the pager from moving behind the play
			// screen.
			val screen = args as GameScreen
			val overlay = screen.overlay
			val screens = screen.screens
			if (overlay != null) {
				overlay.currentPage?.velocity = 0f
			}
			screens.currentScreen = screens.play
			val app = screens.context.app
			// The state is set before the level is handed to the play screen.
			app.currentLevel().state = GameState.Progress
			screens.play.level = app.currentLevel()
			app.analytics().logEvent("start_level", "" + app.currentLevel().number)
			Unit
		}

		// Renders the scene into the target's framebuffer and returns whether the frame is complete
		8 -> {
			// Returns whether finishFrame reported a complete frame. The framebuffer binding,
			// active view and viewport are restored whatever the result.
			val target = args as RenderTarget
			GLES20.glViewport(0, 0, target.width, target.height)
			val context = target.context
			val clearColor = target.clearColor
			val framebuffer = target.framebuffer
			// Draws go to handle index 1. The !! throws if handles() returns null.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.handles()!![1])
			target.previousView = context.activeView
			context.setActiveView(target.view)
			val clearDepth = target.clearDepth
			// Color is cleared only when clearColor is set. Depth is cleared whenever clearDepth
			// is set.
			if (clearDepth && clearColor) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
			} else if (clearColor) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
			}
			if (clearDepth) {
				GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT)
			}
			context.renderer?.draw(context)
			val rendered = target.finishFrame()
			// This must run after finishFrame, so later drawing goes to the default framebuffer
			// and the caller's view.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
			context.setActiveView(target.previousView)
			val minFilter = target.minFilter
			// Mipmaps matter only for mipmapped min filters. They are rebuilt after every render
			// because the level-0 texture contents have just changed.
			if (minFilter == GLES20.GL_LINEAR_MIPMAP_LINEAR || minFilter == GLES20.GL_LINEAR_MIPMAP_NEAREST) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, framebuffer.textureIds!![0])
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
			}
			// Texture ids and the owning thread are published only for completed frames.
			if (rendered) {
				target.ownerThreadId = Thread.currentThread().id
				target.textures = framebuffer.textureIds
			}
			// Puts the viewport back to the full context size for on-screen drawing.
			GLES20.glViewport(0, 0, context.width(), context.height())
			rendered
		}

		// Recomputes result = projection * view, refreshing both matrices if needed
		9 -> {
			val viewProjection = args as ViewProjection
			val result = viewProjection.matrix
			val projection = viewProjection.projection
			if (projection.dirty) {
				projection.update.invoke()
			}
			val projectionMatrix = projection.matrix
			val view = viewProjection.view
			if (view.dirty) {
				view.update.invoke()
			}
			// Both matrices are refreshed first so the product is never stale. Projection is on
			// the left, so the view transform applies to vertices first.
			Matrix.multiplyMM(result, 0, projectionMatrix, 0, view.matrix, 0)
			viewProjection.dirty = false
			Unit
		}

		10 -> {
			val camera = args as Camera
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
				ConsentManager.requestIfRequired(activity, CallbackDispatcher(10))
			}
			GameScope.launch { initializer.startAds() }
			Unit
		}

		12 -> com.wortise.ads.a_2.b(args as com.wortise.ads.a_2)

		13 -> AppOpenActivity.m(args as AppOpenActivity)

		14 -> AppOpenManager.a(args as AppOpenManager)

		15 -> com.wortise.ads.config.a_2.b(args as com.wortise.ads.config.a_2)

		16 -> com.wortise.ads.e_2.f(args as Application)

		17 -> com.wortise.ads.fullscreen.activity.a_2.m(args as com.wortise.ads.fullscreen.activity.a_2)

		18 -> com.wortise.ads.fullscreen.activity.b_2.o(args as com.wortise.ads.fullscreen.activity.b_2)

		19 -> com.wortise.ads.fullscreen.activity.c_2.d(args as com.wortise.ads.fullscreen.activity.c_2)

		20 -> MediationAdapter.a(args as MediationAdapter)

		else -> com.wortise.ads.renderers.modules.b_2.c(args as com.wortise.ads.renderers.modules.b_2)
	}
}
