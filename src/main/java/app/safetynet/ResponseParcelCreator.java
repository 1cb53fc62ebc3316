/*
 * Rebuilds a ResponseParcel from id 2 (timestamp), id 3 (SignedPayload array), id 4 (index) and id
 * 5 (enabled), then passes them to the constructor.
 */
package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResponseParcelCreator implements Parcelable.Creator {
    public ResponseParcelCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long timestamp = 0L;
        SignedPayload[] payloads = null;
        // Absent fields default to 0, null, 0 and false. With enabled false, the constructor
        // replaces the index with -1 whatever value was read.
        int index = 0;
        boolean enabled = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                default:
                    // Id 1 and unknown ids are skipped by their encoded length.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 2:
                    timestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    // Each array element is rebuilt with SignedPayload.CREATOR.
                    payloads = SafeParcelReader.createTypedArray(parcel, header, SignedPayload.CREATOR);
                    break;
                case 4:
                    index = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
            }
        }

        // Throws unless reading ended exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ResponseParcel(timestamp, payloads, index, enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResponseParcel[size];
    }
}
