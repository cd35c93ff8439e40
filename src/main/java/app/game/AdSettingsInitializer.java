package app.game;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.ads.AdsInitializer;
import app.task.TaskRunnable;
import velravan.alexey.princess2.GameApplicationSDK16;
import velravan.alexey.princess2.R;

public final class AdSettingsInitializer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AdManager adManager;

    public AdSettingsInitializer(AdManager adManager, Continuation continuation) {
        super(2, continuation);
        this.adManager = adManager;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AdSettingsInitializer) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AdSettingsInitializer(this.adManager, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        GameApplicationSDK16 app = this.adManager.app;
        // AdsInitializer is built only for its constructor's effects. It is skipped when no ad
        // manager exists yet.
        if (app.getAdManager() != null) {
            new AdsInitializer(app.getAdManager());
        }
        // All later steps use the application carried by the holder that comes back here.
        SdkHolder sdkHolder;
        try {
            sdkHolder = (SdkHolder) kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, new SdkHolderAwait(app));
        } catch (InterruptedException e) {
            // Java needs the interruption declared; it ends this coroutine as a cancellation.
            throw new java.util.concurrent.CancellationException(e.getMessage());
        }
        GameApplicationSDK16 holderApp = sdkHolder.sdk;
        holderApp.getLogger();
        Logger.print("MySETTINGS", "set defoults ADPriority");
        // Clearing first makes the order 13, 12, 0, 3 replace any earlier list instead of being
        // appended to it.
        holderApp.getAdManager().priorities.clear();
        holderApp.getAdManager().priorities.add(13);
        holderApp.getAdManager().priorities.add(12);
        holderApp.getAdManager().priorities.add(0);
        holderApp.getAdManager().priorities.add(3);
        // The host is added to both lists before the settings file is requested, so the load below
        // already sees it. The host is the string resource game_host unless a run names another
        // one in the system property game_host (host or host:port, e.g. a local server stand-in).
        String gameHost = System.getProperty("game_host", holderApp.getString(R.string.game_host));
        holderApp.getDataSource().javaServers.add(gameHost);
        holderApp.getDataSource().fileServers.add(gameHost);
        GameApplicationSDK16.loadAdSettings(holderApp, "ad_settings.txt", new TaskRunnable(3, sdkHolder));
        return Unit.INSTANCE;
    }
}
