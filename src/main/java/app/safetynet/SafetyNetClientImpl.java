/*
 * Exposes attestation as a Task. attest hands the nonce and key to AttestationApiImpl over this
 * object's GoogleApiClient and converts the pending result into a Task of AttestationResult.
 */
package app.safetynet;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import app.safetynetimpl.AttestationApiImpl;
import com.google.android.gms.tasks.Task;

public class SafetyNetClientImpl extends GoogleApi<Api.ApiOptions.NoOptions> {

    @NonNull
    public Task<AttestationApi.AttestationResult> attest(@NonNull final byte[] nonce, @NonNull final String apiKey){
        return PendingResultUtil.toResponseTask(AttestationApiImpl.attest(asGoogleApiClient(), nonce, apiKey), new AttestationApi.AttestationResult());
    }

    SafetyNetClientImpl(@NonNull Context context) {
        // The constructor is package-private, so outside code gets instances through
        // SafetyNet.getClient; it binds to SafetyNet.API with no options.
        super(context, SafetyNet.API, null, new ApiExceptionMapper());
    }
}
