/*
 * Carries a named payload across a Parcel, with an optional DataHolder, file descriptor, size and
 * digest; FileBackedPayloadCreator writes and reads the fields. If no descriptor is set but raw
 * bytes and a directory are, writeToParcel first spills the bytes into a temporary file and sends
 * a read-only descriptor to that file instead of the bytes. Every write path clears the descriptor
 * afterwards, so the object holds no descriptor once it has been written.
 */
package app.safetynet;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.data.DataHolder;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class FileBackedPayload extends AbstractSafeParcelable {

    private static final String TAG = FileBackedPayload.class.getSimpleName();

    @NonNull
    public static final Parcelable.Creator<FileBackedPayload> CREATOR = new FileBackedPayloadCreator();

    private File directory;
    @Nullable
    private String name;
    @Nullable
    private DataHolder dataHolder;
    @Nullable
    private ParcelFileDescriptor descriptor;
    @Nullable
    private long size;
    @Nullable
    private byte[] digest;
    private byte[] bytes;

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        ParcelFileDescriptor openDescriptor = descriptor;
        File file = null;
        if (openDescriptor != null) {
            FileBackedPayloadCreator.writeFields(this, parcel, flags);
            this.descriptor = null;
            return;
        }
        byte payloadBytes[] = bytes;
        if (payloadBytes != null) {
            File tempDirectory = directory;
            FileOutputStream fileOutputStream = null;
            if (tempDirectory != null) {
                try {
                    // The read-only descriptor is opened on the same file the stream writes to, so
                    // the receiver reads what is written below.
                    file = File.createTempFile("xlb", ".tmp", tempDirectory);
                    fileOutputStream = new FileOutputStream(file);
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                } catch (IOException e) {
                    fileOutputStream = null;
                    if(file != null) file.delete();
                } finally {
                    // Removing the directory entry here leaves the stream and descriptor that are
                    // already open still usable, so no named temporary file stays on disk.
                    if(file != null) file.delete();
                }
            }
            if(fileOutputStream != null){
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                DataOutputStream outputStream = new DataOutputStream(bufferedOutputStream);
                boolean written = true;
                try{
                    // The payload is length-prefixed: a 3-byte payload becomes a 4-byte big-endian
                    // count of 3 followed by the 3 bytes, 7 bytes in all.
                    outputStream.writeInt(payloadBytes.length);
                    outputStream.write(payloadBytes);
                } catch (IOException e) {
                    // a failed write falls back to the plain flags below
                    written = false;
                } finally {
                    // Closing the outer stream flushes the buffer into the file and closes the
                    // FileOutputStream beneath it.
                    closeQuietly(outputStream);
                }
                if (written) {
                    // A ParcelFileDescriptor written with PARCELABLE_WRITE_RETURN_VALUE closes
                    // itself after writing, so this side's handle to the temporary file is
                    // released.
                    FileBackedPayloadCreator.writeFields(this, parcel, flags | PARCELABLE_WRITE_RETURN_VALUE);
                    descriptor = null;
                    return;
                }
            }
        }
        // Reached when there are no bytes, no directory, or a failed file step, and uses the
        // caller's flags unchanged.
        FileBackedPayloadCreator.writeFields(this, parcel, flags);
        descriptor = null;
    }

    public FileBackedPayload() {
        this(null, null, null, 0, null);
    }

    public FileBackedPayload(@Nullable String name, @Nullable DataHolder dataHolder, @Nullable ParcelFileDescriptor fileDescriptor, @Nullable long size, @Nullable byte digest[]) {
        this.name = name;
        this.dataHolder = dataHolder;
        this.descriptor = fileDescriptor;
        this.size = size;
        this.digest = digest;
    }

    private static final void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public byte[] getDigest() {
        return digest;
    }

    @Nullable
    public ParcelFileDescriptor getDescriptor() {
        return descriptor;
    }

    public long getSize() {
        return size;
    }

    @Nullable
    public DataHolder getDataHolder() {
        return dataHolder;
    }

}
