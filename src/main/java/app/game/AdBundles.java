/*
 * Static helpers that forward to platform calls: one reads a Bundle entry as a Serializable
 * through the class-typed getter, and one registers a BackPressHandler on a back dispatcher at
 * default priority.
 */
package app.game;

import android.os.Bundle;
import android.window.OnBackInvokedDispatcher;

import java.io.Serializable;

/**
 * Typed Bundle lookup and back-callback registration; both need Android API 33.
 */
public abstract class AdBundles {
   public static Serializable getSerializable(Bundle bundle, String key) {
      return bundle.getSerializable(key, Serializable.class);
   }

   public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackPressHandler handler) {
      dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, handler);
   }
}
