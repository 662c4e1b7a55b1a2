/*
 * Holds one AR model's id, name, thumbnail URL, thumbnail file key and annotation flag. It can be
 * copied with clone or passed in a Parcel. In a Parcel, writeToParcel and CREATOR must keep the
 * same field order.
 */
package com.zoho.creator.framework.model.ar;

/** A 3D model an AR field may show. */
public class ARModel implements android.os.Parcelable, Cloneable {
    private String id;
    private String name;
    private String thumbnailUrl;
    private boolean hasAnnotations;
    /** The file key of the model's thumbnail, fetched through the field's AR download call. */
    private String thumbnailFileKey;

    public String getThumbnailFileKey() {
        return thumbnailFileKey;
    }

    public void setThumbnailFileKey(String thumbnailFileKey) {
        this.thumbnailFileKey = thumbnailFileKey;
    }

    @Override
    public ARModel clone() {
        try {
            // A shallow copy; every field is a String or a boolean, so the copy and the original
            // share no object that can be changed.
            return (ARModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; the AssertionError marks that.
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Order: id, name, thumbnail URL, file key, annotation flag. CREATOR reads the same order,
        // with the flag written as 1 or 0.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(thumbnailUrl);
        dest.writeString(thumbnailFileKey);
        dest.writeInt(hasAnnotations ? 1 : 0);
    }

    public static final Creator<ARModel> CREATOR = new Creator<ARModel>() {
        @Override
        public ARModel createFromParcel(android.os.Parcel in) {
            // Java evaluates the two reads left to right, so the id is read before the name,
            // matching the write order.
            ARModel model = new ARModel(in.readString(), in.readString());
            model.thumbnailUrl = in.readString();
            model.thumbnailFileKey = in.readString();
            // Only a written 1 reads back as true.
            model.hasAnnotations = in.readInt() == 1;
            return model;
        }

        @Override
        public ARModel[] newArray(int size) {
            return new ARModel[size];
        }
    };

    public ARModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the same field as getHasAnnotations, so both names give one value.
     */
    public boolean hasAnnotations() {
        return hasAnnotations;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean getHasAnnotations() {
        return hasAnnotations;
    }

    public void setHasAnnotations(boolean hasAnnotations) {
        this.hasAnnotations = hasAnnotations;
    }

}
