/*
 * Holds one final GameApplicationSDK16 reference, passed between the ad coroutines.
 */
package app.game;

import velravan.alexey.princess2.GameApplicationSDK16;

public final class SdkHolder {
    public final GameApplicationSDK16 sdk;

    public SdkHolder(GameApplicationSDK16 gameApplicationSDK16) {
        this.sdk = gameApplicationSDK16;
    }
}
