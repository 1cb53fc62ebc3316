/*
 * Rebuilds a TokenParcel from the string at field id 2, skipping every other field.
 */
package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TokenParcelCreator implements Parcelable.Creator
{

	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String value = null;
		while (parcel.dataPosition() < end)
		{
			int header = SafeParcelReader.readHeader(parcel);
			// Other ids are skipped by their length. With no id 2 the value stays null, and a
			// repeated id keeps the last one.
			if (SafeParcelReader.getFieldId(header) != 2)
			{
				SafeParcelReader.skipUnknownField(parcel, header);
				continue;
			}
			value = SafeParcelReader.createString(parcel, header);
		}
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new TokenParcel(value);
	}

	@Override
	public final Object[] newArray(int size)
	{
		return new TokenParcel[size];
	}
}
