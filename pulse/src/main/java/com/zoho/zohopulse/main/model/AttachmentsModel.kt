/*
 * Maps each JSON key with the same name to a mutable field through Gson. A key missing from the
 * JSON keeps the initial value: null, false or 0.
 */
package com.zoho.zohopulse.main.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A file attached to a post or comment, or picked for upload. */
class AttachmentsModel {
    @Expose @SerializedName("fileId") var fileId: String? = null
    @Expose @SerializedName("downloadUrl") var downloadUrl: String? = null
    @Expose @SerializedName("contentType") var contentType: String? = null
    @Expose @SerializedName("isComment") var isComment: Boolean = false
    /**
     * These dimensions are plain Ints, so an absent key reads as 0, not null.
     */
    @Expose @SerializedName("height") var height: Int = 0
    @Expose @SerializedName("width") var width: Int = 0
    @Expose @SerializedName("extension") var extension: String? = null
    @Expose @SerializedName("name") var name: String? = null
    @Expose @SerializedName("size") var size: String? = null
    @Expose @SerializedName("thumbnail") var thumbnail: String? = null
    @Expose @SerializedName("uri") var uri: String? = null
    @Expose @SerializedName("sdcardPath") var sdcardPath: String? = null
    @Expose @SerializedName("canDelete") var canDelete: Boolean = false
    /**
     * Maps string keys to string values, and stays null when the key is absent.
     */
    @Expose @SerializedName("clientMap") var clientMap: HashMap<String, String>? = null
}
