package com.zoho.creator.ui.form

import java.io.File

/**
 * Prepares a video field's recorded or picked video for upload. No video encoder is served to
 * this build, so the video is copied unchanged to the target file; stopCompression stops the copy
 * and drops the partial file.
 */
class VideoCompressionManager(private val fieldLinkName: String, private val source: File, val target: File) {
    @Volatile
    private var stopped = false

    fun getFieldLinkName(): String = fieldLinkName

    /** Copies the video; true when the target is complete. */
    fun compress(): Boolean {
        target.parentFile?.mkdirs()
        source.inputStream().use { input ->
            target.outputStream().use { output ->
                val buffer = ByteArray(64 * 1024)
                while (!stopped) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                }
            }
        }
        if (stopped) {
            target.delete()
        }
        return !stopped
    }

    fun stopCompression() {
        stopped = true
    }
}
