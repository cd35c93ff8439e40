package app.scene

import android.content.Context
import app.ads.event.AdListener
import app.ads.reward.RewardListener
import app.game.Logger
import app.reflect.ReflectionUtils
import app.sqlite.OpenHelper
import app.sqlite.OpenHelperFactory
import app.sqlite.config.Callback
import app.sqlite.config.OpenHelperConfiguration
import app.sqlite.framework.FrameworkOpenHelper
import com.google.android.gms.internal.ads.Sw
import com.google.android.gms.internal.ads.au
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.wortise.ads.rewarded.modules.b_2
import velravan.alexey.princess2.GameApplicationSDK16
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

/**
 * Đa mục đích:
 * 1) factory tạo database
 * 2) tạo instance mới
 * 3) lắng nghe sự kiện của quảng cáo
 */
class InstanceFactory(val type: Int, val target: Any) :
    OpenHelperFactory, ObjectConstructor<Any>, AdListener, RewardListener {
    /**
     * target must be a Context here, and the callback must be present, or the casts throw.
     */
    override fun createOpenHelper(configuration: OpenHelperConfiguration): OpenHelper {
        val context = target as Context
        val name = configuration.name as String?
        val callback = configuration.callback as Callback
        // A null or empty name is rejected before any helper is built.
        if (name == null || name.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        return FrameworkOpenHelper(
            context,
            name,
            callback,
            true,
            true
        )
    }

    override fun onRewardedLoaded(ad: au) {
        b_2.a(target as b_2, ad)
    }

    override fun onAdEvent(event: Sw) {
        Logger.logThrowable((target as GameApplicationSDK16).logger, event)
    }

    override fun construct(): Any {
        // Type 1 calls the no-arg constructor held in target. Any other type allocates target as a
        // Class without running a constructor, so fields keep their default values.
        when (type) {
            1 -> {
                val constructor = target as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionUtils.describe(
                            constructor
                        ) + "' with no args",
                        e
                    )
                } catch (e2: InvocationTargetException) {
                    // The cause is passed on, so the constructor's own exception is reported
                    // instead of the reflection wrapper.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionUtils.describe(
                            constructor
                        ) + "' with no args",
                        e2.cause
                    )
                } catch (e3: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.13.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e3
                    )
                }
            }
            else -> {
                val clazz = target as Class<*>
                try {
                    // Any failure to allocate is wrapped with a hint about registering a creator
                    // or adding a no-arg constructor.
                    return UnsafeAllocator.INSTANCE.newInstance(clazz)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + clazz +
                                ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }
    }
}
