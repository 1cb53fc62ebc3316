/*
 * Wraps one string for a Parcel under field id 2, which TokenParcelCreator reads back.
 */
package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class TokenParcel extends AbstractSafeParcelable
{
	public static final Parcelable.Creator<TokenParcel> CREATOR = new TokenParcelCreator();
	private final String value;

	@Override
	public final void writeToParcel(Parcel parcel, int flags)
	{
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		// A null value writes no field, and the creator then rebuilds it as null.
		SafeParcelWriter.writeString(parcel, 2, value, false);
		SafeParcelWriter.finishObjectHeader(parcel, start);
	}

	public TokenParcel(String value)
	{
		this.value = value;
	}

}
