package com.zoho.creator.ui.camera.utils

import android.os.Parcel
import android.os.Parcelable

/** How the video recorder is set up for a video field: the longest recording, in seconds (0: no limit). */
class VideoFieldProperties() : Parcelable {
    var recordDuration = 0

    constructor(parcel: Parcel) : this() {
        recordDuration = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(recordDuration)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VideoFieldProperties> {
        override fun createFromParcel(parcel: Parcel): VideoFieldProperties = VideoFieldProperties(parcel)

        override fun newArray(size: Int): Array<VideoFieldProperties?> = arrayOfNulls(size)
    }
}
