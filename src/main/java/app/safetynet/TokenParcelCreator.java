package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TokenParcelCreator implements Parcelable.Creator
{

	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		int j = SafeParcelReader.validateObjectHeader(parcel);
		String str = null;
		while (parcel.dataPosition() < j)
		{
			int k = SafeParcelReader.readHeader(parcel);
			if (SafeParcelReader.getFieldId(k) != 2)
			{
				SafeParcelReader.skipUnknownField(parcel, k);
				continue;
			}
			str = SafeParcelReader.createString(parcel, k);
		}
		SafeParcelReader.ensureAtEnd(parcel, j);
		return new TokenParcel(str);
	}

	@Override
	public final Object[] newArray(int i)
	{
		return new TokenParcel[i];
	}
}
