package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FlagParcelCreator implements Parcelable.Creator {
    public FlagParcelCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int count = 0;
        boolean enabled = false;
        while (parcel.dataPosition() < i) {
            int j = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(j)) {
                case 1:
                default:
                    SafeParcelReader.skipUnknownField(parcel, j);
                    break;
                case 2:
                    count = SafeParcelReader.readInt(parcel, j);
                    break;
                case 3:
                    enabled = SafeParcelReader.readBoolean(parcel, j);
                    break;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, i);
        return new FlagParcel(count, enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FlagParcel[size];
    }
}
