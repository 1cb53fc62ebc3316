/*
 * Defines the wire layout for FileBackedPayload. writeFields emits name, DataHolder, descriptor,
 * size and digest under field ids 2 to 6, and createFromParcel reads the same ids back into a new
 * instance. The id numbers on both sides must stay in step.
 */
package app.safetynet;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class FileBackedPayloadCreator implements Parcelable.Creator {

    static final void writeFields(FileBackedPayload payload, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, payload.getName(), false);
        // The caller's flags pass through to the nested objects, so a descriptor written with
        // PARCELABLE_WRITE_RETURN_VALUE also receives that flag.
        SafeParcelWriter.writeParcelable(parcel, 3, payload.getDataHolder(), flags, false);
        SafeParcelWriter.writeParcelable(parcel, 4, payload.getDescriptor(), flags, false);
        SafeParcelWriter.writeLong(parcel, 5, payload.getSize());
        SafeParcelWriter.writeByteArray(parcel, 6, payload.getDigest(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        DataHolder dataHolder = null;
        ParcelFileDescriptor descriptor = null;
        long size = 0L;
        byte[] digest = null;
        // Field headers are read until the object's end offset. A field that never appears keeps
        // its default of null or 0, and if an id repeats, the later value wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                default:
                    // Id 1 and any unknown id are skipped by their encoded length, so extra fields
                    // do not break reading.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 2:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    dataHolder = SafeParcelReader.createParcelable(parcel, header, DataHolder.CREATOR);
                    break;
                case 4:
                    descriptor = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 5:
                    size = SafeParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    digest = SafeParcelReader.createByteArray(parcel, header);
                    break;
            }
        }
        // Throws if reading did not stop exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FileBackedPayload(name, dataHolder, descriptor, size, digest);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FileBackedPayload[size];
    }
}
