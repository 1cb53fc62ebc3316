package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignedPayloadCreator implements Parcelable.Creator<SignedPayload>
{

	@Override
	public final SignedPayload createFromParcel(Parcel parcel)
	{
		int j = SafeParcelReader.validateObjectHeader(parcel);
		String str = null;
		byte bytes[] = null;
		int k = 0;
		while (parcel.dataPosition() < j)
		{
			int l = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(l))
			{
				default:
					SafeParcelReader.skipUnknownField(parcel, l);
					break;

				case 2:
					str = SafeParcelReader.createString(parcel, l);
					break;

				case 3:
					bytes = SafeParcelReader.createByteArray(parcel, l);
					break;

				case 4:
					k = SafeParcelReader.readInt(parcel, l);
					break;
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, j);
		return new SignedPayload(str, bytes, k);
	}

	@Override
	public final SignedPayload[] newArray(int i)
	{
		return new SignedPayload[i];
	}
}
