package app.ads2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import app.dialog.DialogController;
import app.effect.ActivityHolder;

/**
 * Handles a package broadcast for Google Play services: resets cached ad availability, notifies
 * the API handler, hides the disabled-ads dialog and unregisters itself.
 */
public final class AdsPackageReceiver extends BroadcastReceiver {

    public Context context;
    public final DialogController dialogController;

    public AdsPackageReceiver(DialogController dialogController) {
        this.dialogController = dialogController;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        Uri data = intent.getData();
        // A missing data URI yields null and the broadcast is ignored, as is any other package
        // name.
        if ("com.google.android.gms".equals(data != null ? data.getSchemeSpecificPart() : null)) {
            AdsState state = (AdsState) ((ActivityHolder) dialogController.holder).target;
            state.availabilityCache.set(null);
            Handler handler = state.apiManager.handler;
            handler.sendMessage(handler.obtainMessage(3));
            Dialog dialog = (AlertDialog) dialogController.disabledAdsDialog;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing context under the lock means unregisterReceiver runs at most once, since a
            // second call would throw.
            synchronized (this) {
                Context ctx2 = context;
                if (ctx2 != null) {
                    ctx2.unregisterReceiver(this);
                    context = null;
                }
            }
        }
    }
}
