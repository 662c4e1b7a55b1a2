package com.zoho.creator.ui.form.model

import java.io.File

/**
 * Always returns true, so callers get no failure signal.
 */
suspend fun FormViewModel.cleanFilesTask():Boolean{
    File("$filesDirectoryFilePath/personalAppList.json")
    File("$filesDirectoryFilePath/navList.xml")
    return true
}
