/*
 * Carries an optional year, month, date, hour, minute and second through an Android Parcel.
 * writeToParcel writes each field as a presence flag, 0 for null or 1 followed by the value.
 * createFromParcel reads the flags back in the same field order, so both sides must change
 * together.
 */
package com.zoho.zohopulse.main.tasks.listorganizer.data

import android.os.Parcel
import android.os.Parcelable

data class DateModel(private var year:Int?,private var month:Int?,private var date:Int?,private var hour:Int?,private var minute:Int?,private var second:Int?):
    Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val year = this.year
        // A null year writes only 0, while a year of 7 writes 1 then 7, so each field takes one or
        // two ints.
        if (year==null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(year)}
        val month = this.month
        if (month==null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(month)}
        val date = this.date
        if (date==null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(date)}
        val hour = this.hour
        if (hour==null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(hour)}
        val minute = this.minute
        if (minute==null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(minute)}
        val second = this.second
        if (second==null) parcel.writeInt(0) else {parcel.writeInt(1); parcel.writeInt(second)}

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DateModel> {
        override fun createFromParcel(parcel: Parcel): DateModel {
            // Arguments are evaluated left to right, so each flag is read first and its value is
            // read only when the flag is nonzero, matching writeToParcel's order.
            return DateModel(
                if (parcel.readInt()==0) null else parcel.readInt(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                if (parcel.readInt()==0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<DateModel?> {
            return arrayOfNulls(size)
        }
    }

}
