package app.safetynet;

import androidx.annotation.Nullable;

import app.apiresults.Response;
import app.apiresults.Result;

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
