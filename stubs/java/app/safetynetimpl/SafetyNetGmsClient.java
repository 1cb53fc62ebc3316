// Stand-in for Play services' SafetyNet internals (play-services-safetynet is not served here).
package app.safetynetimpl;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/** Stand-in for the GMS client that binds to the SafetyNet service of Play services. */
public final class SafetyNetGmsClient extends GmsClient<IInterface> {

    public SafetyNetGmsClient(Context context, Looper looper, ClientSettings settings,
                              GoogleApiClient.ConnectionCallbacks connected,
                              GoogleApiClient.OnConnectionFailedListener failed) {
        super(context, looper, 45, settings, connected, failed);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return () -> binder;
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.google.android.gms.safetynet.internal.ISafetyNetService";
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.safetynet.service.START";
    }
}
