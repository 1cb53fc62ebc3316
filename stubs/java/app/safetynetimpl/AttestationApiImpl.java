// Stand-in for Play services' SafetyNet internals (play-services-safetynet is not served here).
package app.safetynetimpl;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import app.safetynet.AttestationApi;

/** Stand-in for the SafetyNet attestation call: it fails as on a device without Play services. */
public final class AttestationApiImpl implements AttestationApi {

    public static PendingResult<AttestationApi.JwsResult> attest(GoogleApiClient client, byte[] nonce, String apiKey) {
        AttestationApi.JwsResult result = new AttestationApi.JwsResult() {
            @Override
            public Status getStatus() {
                return new Status(CommonStatusCodes.API_NOT_CONNECTED);
            }

            @Override
            public String getJws() {
                return null;
            }
        };
        return PendingResults.immediateFailedResult(result, client);
    }
}
