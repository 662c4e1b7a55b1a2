/*
 * Deletes the cached sections file for the current application and reloads its section list. It
 * then searches each section for a form component whose name matches zcComponent's. The first
 * match becomes the current component and sets isZCComponentObtained, and the search stops there.
 * The task returns true whether or not a match is found.
 */
package com.zoho.creator.ui.form.model

import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import java.io.File

suspend fun FormViewModel.sectionComponentTask():Boolean{
    val filesDirectoryPath = filesDirectoryFilePath
    // For owner a and link name b, the path ends in sections_a_bList.xml.
    File(filesDirectoryPath + "/" + "sections_" + ZOHOCreator.getCurrentApplication()!!.getAppOwner() + "_"
            + ZOHOCreator.getCurrentApplication()!!.getAppLinkName() + "List.xml").apply { if (exists()) delete() }
    val selectedApplicationDetails = ZOHOCreator.getSelectedApplicationDetails(ZOHOCreator.getCurrentApplication()!!, false)
    for (section in selectedApplicationDetails as List<ZCSection>) {
        val componentList = section.components
        val zcComponentName = zcComponent!!.getComponentName()
        for (component in componentList){
            val componentType = component.getType()
            if (componentType == ZCComponentType.FORM){
                if (component.getComponentName() == zcComponentName) {
                    ZOHOCreator.setCurrentComponent(component)
                    isZCComponentObtained = true
                    return true
                }}
        }
    }
    return true
}
