/*
 * Rebuilds a FlagParcel from a Parcel by reading field id 2 as count and id 3 as enabled,
 * mirroring FlagParcel.writeToParcel.
 */
package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FlagParcelCreator implements Parcelable.Creator {
    public FlagParcelCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int count = 0;
        boolean enabled = false;
        // Absent fields leave count at 0 and enabled false; a repeated id keeps its last value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                default:
                    // Id 1 and unknown ids are skipped by their length, so extra fields do not
                    // break reading.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 2:
                    count = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
            }
        }

        // Throws if reading overran or stopped short of the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FlagParcel(count, enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FlagParcel[size];
    }
}
