/*
 * Holds a token string, signature bytes and a version number, written as field ids 2, 3 and 4 and
 * read back by SignedPayloadCreator. ResponseParcel carries an array of them.
 */
package app.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class SignedPayload extends AbstractSafeParcelable {
    @NonNull
    public static final Parcelable.Creator<SignedPayload> CREATOR = new SignedPayloadCreator();
    @NonNull
    public final String token;
    @NonNull
    public final byte[] signature;
    public final int version;

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // A null token or signature is left out rather than written, so it reads back as null
        // despite the NonNull marks.
        SafeParcelWriter.writeString(parcel, 2, this.token, false);
        SafeParcelWriter.writeByteArray(parcel, 3, this.signature, false);
        SafeParcelWriter.writeInt(parcel, 4, this.version);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public SignedPayload(@NonNull String token, @NonNull byte[] signature, int version) {
        this.token = token;
        this.signature = signature;
        this.version = version;
    }

}
