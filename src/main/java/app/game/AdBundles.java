package app.game;

import android.os.Bundle;
import android.window.OnBackInvokedDispatcher;

import com.wortise.ads.AdError;
import com.wortise.ads.AdResponse;
import com.wortise.ads.events.models.ClickEvent;
import com.wortise.ads.events.models.ImpressionEvent;
import com.wortise.ads.models.Extras;

import java.io.Serializable;

/**
 * Typed Bundle lookups for ad data. The overloads that take a class need Android API 33.
 */
public abstract class AdBundles {
   public static Serializable getSerializable(Bundle bundle, String key) {
      return bundle.getSerializable(key, Serializable.class);
   }

   public static Object getAdError(Bundle bundle) {
      return bundle.getParcelable("adError", AdError.class);
   }

   public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackPressHandler handler) {
      // 0 is OnBackInvokedDispatcher.PRIORITY_DEFAULT.
      dispatcher.registerOnBackInvokedCallback(0, handler);
   }

   public static Object getAdExtras(Bundle bundle) {
      return bundle.getParcelable("adExtras", Extras.class);
   }

   /**
    * Impression and click events share the "adEvent" key, so the caller picks the type to read.
    */
   public static Object getImpressionEvent(Bundle bundle) {
      return bundle.getParcelable("adEvent", ImpressionEvent.class);
   }

   public static Object getClickEvent(Bundle bundle) {
      return bundle.getParcelable("adEvent", ClickEvent.class);
   }

   public static Object getAdResponse(Bundle bundle) {
      return bundle.getParcelable("adResponse", AdResponse.class);
   }
}
