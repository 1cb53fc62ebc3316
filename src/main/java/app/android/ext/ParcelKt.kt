/*
 * Parcel reader and writer helpers that store values in sequence, so each read must happen in the
 * same order as its matching write.
 */
package app.android.ext

import android.os.Parcel
import android.util.SparseIntArray
import java.util.Date

fun Parcel.readDate(): Date? {
    val time = readLong()
    // writeDate stores -1 for null, so any non-positive time, including the epoch itself, reads
    // back as null.
    return if (time <= 0) {
        null
    } else {
        Date(time)
    }
}

fun Parcel.readSparseIntArray(): SparseIntArray {
    val sparseArray = SparseIntArray()
    val size = readInt()
    for (i in 0 until size) {
        // Key is read before value, matching the order in which writeSparseIntArray writes them.
        sparseArray.put(readInt(), readInt())
    }

    return sparseArray
}

fun Parcel.writeSparseIntArray(sparseArray: SparseIntArray) {
    val size = sparseArray.size()
    writeInt(size)
    for (i in 0 until size) {
        val key = sparseArray.keyAt(i)

        val value = sparseArray.get(key)

        writeInt(key)

        writeInt(value)
    }
}

fun Parcel.writeDate(date: Date?) {
    writeLong(date?.time ?: -1L)
}

fun Parcel.writeEnum(someEnum: Enum<*>?) {
    writeString(someEnum?.name)
}
