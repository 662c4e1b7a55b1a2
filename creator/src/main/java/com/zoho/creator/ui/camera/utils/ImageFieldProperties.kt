/*
 * Carries an image field's camera settings to CameraActivity in the CameraFieldProperty extra.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order, booleans as 1 or 0. A field added or moved must be changed on both sides
 * together, or every later value is read into the wrong field.
 */
package com.zoho.creator.ui.camera.utils

import android.os.Parcel
import android.os.Parcelable

/** How the camera screen is set up for an image field. */
class ImageFieldProperties() : Parcelable {
    var fieldId: String? = null
    /** 1 starts with the front camera. */
    var defaultCamera = 0
    var compDisplayName: String? = null
    var isCameraSwitchEnabled = true
    var isImageFromGalleryEnabled = true
    var isTimerEnabled = false
    /** Seconds of the self-timer. */
    var timerDuration = 3
    var isOnLoadCall = false

    /**
     * Any stored int other than 1 reads back as false.
     */
    constructor(parcel: Parcel) : this() {
        fieldId = parcel.readString()
        defaultCamera = parcel.readInt()
        compDisplayName = parcel.readString()
        isCameraSwitchEnabled = parcel.readInt() == 1
        isImageFromGalleryEnabled = parcel.readInt() == 1
        isTimerEnabled = parcel.readInt() == 1
        timerDuration = parcel.readInt()
        isOnLoadCall = parcel.readInt() == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fieldId)
        parcel.writeInt(defaultCamera)
        parcel.writeString(compDisplayName)
        parcel.writeInt(if (isCameraSwitchEnabled) 1 else 0)
        parcel.writeInt(if (isImageFromGalleryEnabled) 1 else 0)
        parcel.writeInt(if (isTimerEnabled) 1 else 0)
        parcel.writeInt(timerDuration)
        parcel.writeInt(if (isOnLoadCall) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * The creator Android uses to rebuild the object from a parcel; newArray gives an array of
     * nulls to be filled.
     */
    companion object CREATOR : Parcelable.Creator<ImageFieldProperties> {
        override fun createFromParcel(parcel: Parcel): ImageFieldProperties = ImageFieldProperties(parcel)

        override fun newArray(size: Int): Array<ImageFieldProperties?> = arrayOfNulls(size)
    }
}
