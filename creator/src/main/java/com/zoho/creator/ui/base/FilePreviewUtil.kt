/*
 * Maps a file extension to a FileType, matching case-insensitively with the root locale so the
 * result does not depend on the device language.
 */
package com.zoho.creator.ui.base

import java.util.Locale

object FilePreviewUtil {
    enum class FileType {
        IMAGE, VIDEO, AUDIO, XLS, PDF, TEXT, UNKNOWN
    }

    /** The kind of a file, by its extension. */
    fun getFileType(extension: String): FileType {
        // Pass the extension without its dot; .png with the dot falls through to UNKNOWN.
        return when (extension.lowercase(Locale.ROOT)) {
            "jpg", "jpeg", "png", "gif", "bmp", "webp" -> FileType.IMAGE
            "mp4", "3gp", "mkv", "webm", "mov" -> FileType.VIDEO
            "mp3", "m4a", "aac", "wav", "ogg", "amr" -> FileType.AUDIO
            "xls", "xlsx", "csv" -> FileType.XLS
            "pdf" -> FileType.PDF
            "txt", "log", "json", "xml", "html" -> FileType.TEXT
            else -> FileType.UNKNOWN
        }
    }
}
