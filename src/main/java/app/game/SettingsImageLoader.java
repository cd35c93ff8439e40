/*
 * A coroutine body that requests the promoted ad image named in the ad manager's config. If
 * promoteName equals promotedName, the image counts as already loaded and nothing is requested.
 * Otherwise, when promoteName is set, the file promoteName + ".jpg" is loaded through
 * GameApplicationSDK16.loadAdSettings with the config's onLoaded callback. Every path returns
 * Unit.
 */
package app.game;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.task.AdConfig;
import velravan.alexey.princess2.GameApplicationSDK16;

public final class SettingsImageLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SdkHolder holder;

    public SettingsImageLoader(SdkHolder sdkHolder, Continuation continuation) {
        super(2, continuation);
        this.holder = sdkHolder;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SettingsImageLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SettingsImageLoader(this.holder, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        GameApplicationSDK16 gameApplicationSDK16 = this.holder.sdk;
        AdManager adManager = gameApplicationSDK16.getAdManager();
        AdConfig adConfig = adManager.adConfig;
        String str = (String) adConfig.promoteName;
        String str2;
        // The load is skipped only when both names are non-null and equal. A null promotedName
        // lets the request go ahead.
        if (str != null && (str2 = (String) adConfig.promotedName) != null && str.equals(str2)) {
            System.out.println((Object) "MySETTINGS alredy loaded");
            return Unit.INSTANCE;
        }
        // promoteName is read again here. If it is null, nothing is requested. Otherwise the file
        // is the name plus ".jpg", so "promo" becomes "promo.jpg".
        String str3 = (String) adManager.adConfig.promoteName;
        if (str3 != null) {
            String str4 = str3.concat(".jpg");
            System.out.println((Object) ("MySETTINGS start  load " + str4));
            // The callback is read from adConfig at call time and handed on to loadAdSettings.
            // This method reads promotedName but never sets it.
            GameApplicationSDK16.loadAdSettings(gameApplicationSDK16, str4, adManager.adConfig.onLoaded);
        }
        return Unit.INSTANCE;
    }
}
