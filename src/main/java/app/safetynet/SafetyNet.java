/*
 * Wires the SafetyNet API together: a client key and ClientFactory form the API descriptor that
 * SafetyNetClientImpl uses to connect. getClient creates a new client object on each call.
 */
package app.safetynet;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;

import app.safetynetimpl.AttestationApiImpl;
import app.safetynetimpl.SafetyNetApiExtension;
import app.safetynetimpl.SafetyNetGmsClient;

public final class SafetyNet {
    @NonNull
    public static final Api.ClientKey<SafetyNetGmsClient> CLIENT_KEY = new Api.ClientKey<SafetyNetGmsClient>();
    @NonNull
    public static final Api.AbstractClientBuilder<SafetyNetGmsClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER = new ClientFactory();
    /**
     * Declared after CLIENT_BUILDER and CLIENT_KEY because static fields are initialised in order;
     * if this came earlier, both would still be null here.
     */
    @Deprecated
    @NonNull
    public static final Api<Api.ApiOptions.NoOptions> API = 
            new Api<Api.ApiOptions.NoOptions>("SafetyNet.API", CLIENT_BUILDER, CLIENT_KEY);
    @Deprecated
    @NonNull
    public static final AttestationApi LEGACY_CLIENT = new AttestationApiImpl();
    public static final SafetyNetApiExtension ATTESTATION_API = new SafetyNetApiExtension();

    @NonNull
    public static SafetyNetClientImpl getClient(@NonNull Context context){
        return new SafetyNetClientImpl(context);
    }
}
