/*
 * Carries a timestamp, an array of SignedPayload items, an index and an enabled flag under field
 * ids 2 to 5, which ResponseParcelCreator reads back.
 */
package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResponseParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResponseParcel> CREATOR =
            new ResponseParcelCreator();
    public final long timestamp;
    public final SignedPayload[] items;
    public final int index;
    public final boolean enabled;

    public ResponseParcel(long timestamp, SignedPayload[] payloads, int index, boolean enabled) {
        this.timestamp = timestamp;
        this.items = payloads;
        this.enabled = enabled;
        // The index survives only when enabled is true: (t, items, 3, false) stores -1. The
        // creator also builds through this constructor, so a parcel with enabled false always
        // yields -1.
        if (this.enabled) this.index = index;
        else this.index = -1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 2, timestamp);
        SafeParcelWriter.writeTypedArray(parcel, 3, items, flags, false);
        SafeParcelWriter.writeInt(parcel, 4, index);
        SafeParcelWriter.writeBoolean(parcel, 5, enabled);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
