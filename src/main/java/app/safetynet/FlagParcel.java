/*
 * Sends an int count and a boolean flag across a Parcel as field ids 2 and 3, which
 * FlagParcelCreator reads back.
 */
package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class FlagParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FlagParcel> CREATOR = new FlagParcelCreator();
    public final int count;
    public final boolean enabled;

    public FlagParcel(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header start offset lets finishObjectHeader fill in the total length, which readers
        // use to find where the object ends.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, count);
        SafeParcelWriter.writeBoolean(parcel, 3, enabled);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
