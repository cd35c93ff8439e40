package app.game;

import app.task.AdConfig;
import velravan.alexey.princess2.GameApplicationSDK16;

public final class SettingsImageLoader extends e2.h_2 implements l2.p_2 {
    public final SdkHolder holder;

    public SettingsImageLoader(SdkHolder sdkHolder, c2.d_2 continuation) {
        super(2, continuation);
        this.holder = sdkHolder;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SettingsImageLoader) create((t2.x_2) obj, (c2.d_2) obj2)).invokeSuspend(Z1.h_2.a);
    }

    @Override
    public final c2.d_2 create(Object obj, c2.d_2 continuation) {
        return new SettingsImageLoader(this.holder, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d2.a_2 coroutineSingletons = d2.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.p(obj);
        GameApplicationSDK16 gameApplicationSDK16 = this.holder.sdk;
        AdManager adManager = gameApplicationSDK16.getAudioSettings();
        AdConfig adConfig = adManager.adConfig;
        String str = (String) adConfig.currentName;
        String str2;
        // Loading is skipped only when both names are non-null and equal. A null on either side
        // falls through to the load.
        if (str != null && (str2 = (String) adConfig.loadedName) != null && str.equals(str2)) {
            System.out.println((Object) "MySETTINGS alredy loaded");
            return Z1.h_2.a;
        }
        // currentName is read again here. If it is null, nothing is requested. Otherwise the file
        // is the name plus ".jpg", so "promo" becomes "promo.jpg".
        String str3 = (String) adManager.adConfig.currentName;
        if (str3 != null) {
            String str4 = str3.concat(".jpg");
            System.out.println((Object) ("MySETTINGS start  load " + str4));
            GameApplicationSDK16.loadAdSettings$default(gameApplicationSDK16, str4, (FileLoadCallback) adManager.adConfig.onLoaded, 12);
        }
        return Z1.h_2.a;
    }
}
