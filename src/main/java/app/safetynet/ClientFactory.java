/*
 * Builds the connection client for the SafetyNet API. When the Google API framework asks for a
 * client, it returns a new SafetyNetGmsClient built from the given context, looper, settings and
 * callbacks.
 */
package app.safetynet;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.common.internal.ClientSettings;
import app.safetynetimpl.SafetyNetGmsClient;

final class ClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper,
                                               ClientSettings clientSettings, Object rawOptions, GoogleApiClient.ConnectionCallbacks connectedListener,
                                               GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // rawOptions is not passed on.
        return new SafetyNetGmsClient(context, looper, clientSettings, connectedListener, connectionFailedListener);
    }
}
