/*
 * Resolves a File inside the app's external files directory, joining path and fileName with no
 * separator between them.
 */
package com.zoho.creator.ui.base.storage

import android.content.Context

import java.io.File

object ExternalPrivateStorageHelper {

    fun getExternalPrivateDir(context:Context, path:String, fileName:String = ""): File {
        val dir = context.getExternalFilesDir(null)
        return File(dir, path + fileName)
    }

    private object Folder{
    }
}
