/*
 * Declares a result type that carries a JWS string, plus a Response wrapper whose getJws forwards
 * to the wrapped result.
 */
package app.safetynet;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Response;
import com.google.android.gms.common.api.Result;

public interface AttestationApi {
    @Deprecated
    interface JwsResult extends Result {
        @Nullable
        String getJws();
    }
    class AttestationResult extends Response<AttestationApi.JwsResult> {
        @Nullable
        public String getJws(){
            return getResult().getJws();
        }
    }
}
