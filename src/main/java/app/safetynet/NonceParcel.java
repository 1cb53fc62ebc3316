/*
 * Wraps one string value for a Parcel under field id 2, which NonceParcelCreator reads back;
 * getValue returns it unchanged.
 */
package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class NonceParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<NonceParcel> CREATOR = new NonceParcelCreator();
    private final String value;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Because the last argument is false, a null value writes no field at all, and the reader
        // then leaves it null.
        SafeParcelWriter.writeString(parcel, 2, this.value, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public NonceParcel(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
