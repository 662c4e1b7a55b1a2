package com.zoho.creator.ui.form.model

import java.io.File

/**
 * Always returns true, so callers get no failure signal.
 */
suspend fun FormViewModel.cleanFilesTask():Boolean{
    File("$filesDirectoryFilePath/personalAppList.json").delete()
    File("$filesDirectoryFilePath/navList.xml").delete()
    return true
}
