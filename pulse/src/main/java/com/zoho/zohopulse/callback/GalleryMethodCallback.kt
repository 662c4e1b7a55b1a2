package com.zoho.zohopulse.callback

/** What an attachment picker and an upload tell their screen. */
interface GalleryMethodCallback {
    fun setProgress(id: String, progress: Int, requestCode: Int)
    fun onUploadStarted()
    fun openCamera()
    fun openGallery()
    fun openFolder()
    fun onErrorUploadFile(uploadId: String, exception: Exception, requestCode: Int)
    fun setCompleteStatus(uploadId: String, responseCode: Int, serverResponseMessage: String, requestCode: Int)
}
