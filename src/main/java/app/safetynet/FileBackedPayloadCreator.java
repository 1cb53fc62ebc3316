package app.safetynet;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class FileBackedPayloadCreator implements Parcelable.Creator {

    static final void writeFields(FileBackedPayload payload, Parcel parcel, int flags) {
        int i = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, payload.getName(), false);
        SafeParcelWriter.writeParcelable(parcel, 3, payload.getDataHolder(), flags, false);
        SafeParcelWriter.writeParcelable(parcel, 4, payload.getDescriptor(), flags, false);
        SafeParcelWriter.writeLong(parcel, 5, payload.getSize());
        SafeParcelWriter.writeByteArray(parcel, 6, payload.getDigest(), false);
        SafeParcelWriter.finishObjectHeader(parcel, i);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        DataHolder dataholder = null;
        ParcelFileDescriptor filedescriptor = null;
        long l = 0L;
        byte[] digest = null;
        while (parcel.dataPosition() < i) {
            int j = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(j)) {
                case 1:
                default:
                    SafeParcelReader.skipUnknownField(parcel, j);
                    break;
                case 2:
                    str = SafeParcelReader.createString(parcel, j);
                    break;
                case 3:
                    dataholder = SafeParcelReader.createParcelable(parcel, j, DataHolder.CREATOR);
                    break;
                case 4:
                    filedescriptor = SafeParcelReader.createParcelable(parcel, j, ParcelFileDescriptor.CREATOR);
                    break;
                case 5:
                    l = SafeParcelReader.readLong(parcel, j);
                    break;
                case 6:
                    digest = SafeParcelReader.createByteArray(parcel, j);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, i);
        return new FileBackedPayload(str, dataholder, filedescriptor, l, digest);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FileBackedPayload[i];
    }
}
