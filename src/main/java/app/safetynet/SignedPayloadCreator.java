/*
 * Rebuilds a SignedPayload from field id 2 (token), id 3 (signature) and id 4 (version);
 * ResponseParcelCreator uses it for each array element.
 */
package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignedPayloadCreator implements Parcelable.Creator<SignedPayload>
{

	@Override
	public final SignedPayload createFromParcel(Parcel parcel)
	{
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String token = null;
		byte signature[] = null;
		int version = 0;
		// Absent fields stay null, null and 0, so the result can hold a null token or signature; a
		// repeated id keeps its last value.
		while (parcel.dataPosition() < end)
		{
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header))
			{
				default:
					// Every other id, including 1, is skipped by its length.
					SafeParcelReader.skipUnknownField(parcel, header);
					break;

				case 2:
					token = SafeParcelReader.createString(parcel, header);
					break;

				case 3:
					signature = SafeParcelReader.createByteArray(parcel, header);
					break;

				case 4:
					version = SafeParcelReader.readInt(parcel, header);
					break;
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new SignedPayload(token, signature, version);
	}

	@Override
	public final SignedPayload[] newArray(int size)
	{
		return new SignedPayload[size];
	}
}
