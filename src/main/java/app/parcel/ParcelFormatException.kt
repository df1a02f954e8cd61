package app.parcel

import android.os.Parcel

/**
 * Thrown when a safe-parcel field does not match its header. The message names the parcel's position
 * and size at the moment of the failure.
 */
class ParcelFormatException(message: String, parcel: Parcel) :
    RuntimeException("$message Parcel: pos=${parcel.dataPosition()} size=${parcel.dataSize()}")
