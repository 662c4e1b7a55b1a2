/*
 * Holds a group that Gson maps by field name from the JSON keys. It exposes a getter and setter
 * for each field. Its three flags are primitive booleans, so an absent key reads as false, never
 * null. It crosses a Parcel as a single JSON string, which writeAsJson writes and
 * GsonParcelCreator reads back into a new instance.
 */
package com.zoho.zohopulse.main.model.tasks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zoho.zohopulse.main.model.GsonParcelCreator;
import com.zoho.zohopulse.main.model.GsonParcelKt;

/** A group ("partition"): its name, kind and the user's relation to it. */
public class PartitionMainModel implements Parcelable {
    @Expose @SerializedName("id") private String id;
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("partitionUrl") private String partitionUrl;
    @Expose @SerializedName("url") private String url;
    @Expose @SerializedName("status") private String status;
    @Expose @SerializedName("type") private String type;
    /**
     * typeOrd is held as text, not as a number.
     */
    @Expose @SerializedName("typeOrd") private String typeOrd;
    /**
     * Unlike the string fields, these three flags cannot be null. A missing key leaves each of
     * them false.
     */
    @Expose @SerializedName("isUserFollow") private boolean userFollow;
    /**
     * The JSON key and the field name are both isPrivate, while the accessors are isPrivate() and
     * setPrivate().
     */
    @Expose @SerializedName("isPrivate") private boolean isPrivate;
    @Expose @SerializedName("isAllHands") private boolean allHands;
    @Expose @SerializedName("desc") private String desc;
    @Expose @SerializedName("anonymousPref") private String anonymousPref;

    /**
     * This no-argument constructor lets Gson create an instance before it fills in the fields.
     */
    public PartitionMainModel() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPartitionUrl() { return partitionUrl; }
    public void setPartitionUrl(String partitionUrl) { this.partitionUrl = partitionUrl; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTypeOrd() { return typeOrd; }
    public void setTypeOrd(String typeOrd) { this.typeOrd = typeOrd; }
    public boolean isUserFollow() { return userFollow; }
    public void setUserFollow(boolean userFollow) { this.userFollow = userFollow; }
    public boolean isPrivate() { return isPrivate; }
    public void setPrivate(boolean isPrivate) { this.isPrivate = isPrivate; }
    public boolean isAllHands() { return allHands; }
    public void setAllHands(boolean allHands) { this.allHands = allHands; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getAnonymousPref() { return anonymousPref; }
    public void setAnonymousPref(String anonymousPref) { this.anonymousPref = anonymousPref; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ignores flags and writes all non-transient fields, whether or not they carry @Expose.
        GsonParcelKt.writeAsJson(this, dest);
    }

    /**
     * Android's Parcelable lookup needs this public static field named CREATOR.
     */
    public static final Parcelable.Creator<PartitionMainModel> CREATOR = new GsonParcelCreator<>(PartitionMainModel.class);
}
