/*
 * Checks that three ids written as integer literals each name a built resource: a raw resource
 * longer than 8 bytes, a drawable whose decoded width is a power of two, and a non-empty string.
 * The test runs on a plain android.app.Application, so none of the app's own start code runs.
 */
package velravan.alexey.princess2

import android.app.Application
import android.graphics.BitmapFactory
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The ids that the code writes as numbers reach the resources of their kind. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun numericIdsResolve() {
        val res = context.resources
        assertEquals("raw", res.getResourceTypeName(2131427354))
        assertTrue(res.openRawResource(2131427354).readBytes().size > 8)
        assertEquals("drawable", res.getResourceTypeName(2131099753))
        val size = BitmapFactory.decodeResource(res, 2131099753).width
        // size and (size − 1) is 0 only for a power of two or for 0: 256 & 255 = 0, while 300 &
        // 299 = 296.
        assertEquals(0, size and (size - 1))
        assertTrue(context.getString(2131492979).isNotEmpty())
    }
}
