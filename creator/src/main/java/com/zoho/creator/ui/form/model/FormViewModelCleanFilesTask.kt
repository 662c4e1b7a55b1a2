package com.zoho.creator.ui.form.model

import java.io.File

/**
 * Deletes the cached app list and navigation files. Always returns true, so callers get no failure
 * signal.
 */
suspend fun FormViewModel.cleanFilesTask():Boolean{
    File("$filesDirectoryFilePath/personalAppList.json").delete()
    File("$filesDirectoryFilePath/navList.xml").delete()
    return true
}
