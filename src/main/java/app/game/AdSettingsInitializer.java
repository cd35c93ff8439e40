package app.game;

import app.ads.AdNetworkSetup;
import app.task.LoadTask;
import velravan.alexey.princess2.GameApplicationSDK16;

public final class AdSettingsInitializer extends e2.h_2 implements l2.p_2 {
    public final AdManager engine;

    public AdSettingsInitializer(AdManager adManager, c2.d_2 continuation) {
        super(2, continuation);
        this.engine = adManager;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AdSettingsInitializer) create((t2.x_2) obj, (c2.d_2) obj2)).invokeSuspend(Z1.h_2.a);
    }

    @Override
    public final c2.d_2 create(Object obj, c2.d_2 continuation) {
        return new AdSettingsInitializer(this.engine, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d2.a_2 coroutineSingletons = d2.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.p(obj);
        GameApplicationSDK16 gameApplicationSDK16 = this.engine.app;
        // AdNetworkSetup is built only for its constructor's effects. It is skipped when no ad
        // manager exists yet.
        if (gameApplicationSDK16.getAudioSettings() != null) {
            new AdNetworkSetup(gameApplicationSDK16.getAudioSettings());
        }
        // All later steps use the application carried by the holder that comes back here.
        SdkHolder sdkHolder = (SdkHolder) t2.z_2.r(new SdkStartCoroutine(gameApplicationSDK16, null));
        GameApplicationSDK16 gameApplicationSDK162 = sdkHolder.sdk;
        gameApplicationSDK162.getLogger();
        Logger.print("MySETTINGS", "set defoults ADPriority");
        // Clearing first makes the order 13, 12, 0, 3 replace any earlier list instead of being
        // appended to it.
        gameApplicationSDK162.getAudioSettings().priorities.clear();
        gameApplicationSDK162.getAudioSettings().priorities.add(13);
        gameApplicationSDK162.getAudioSettings().priorities.add(12);
        gameApplicationSDK162.getAudioSettings().priorities.add(0);
        gameApplicationSDK162.getAudioSettings().priorities.add(3);
        // The host is added to both lists before the settings file is requested, so the load below
        // already sees it.
        gameApplicationSDK162.getDataSource().allowedHosts.add("game-host.example");
        gameApplicationSDK162.getDataSource().mirrorHosts.add("game-host.example");
        GameApplicationSDK16.loadAdSettings$default(gameApplicationSDK162, "ad_settings.txt", new LoadTask(3, sdkHolder), 8);
        return Z1.h_2.a;
    }
}
