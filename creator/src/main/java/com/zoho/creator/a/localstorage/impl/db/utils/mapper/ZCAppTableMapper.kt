/*
 * Maps an application between its stored form and the framework ZCApplication. The stored form is
 * an AppTableWithOtherInfo, which bundles a ZCAppTable row, minimal workspace info and optional
 * accessible-environment rows. convertZCTable rebuilds a ZCApplication from that bundle and turns
 * the environment rows into a list in comparator order. convertZCApplication goes the other way
 * and numbers each environment by its 1-based position.
 */
package com.zoho.creator.a.localstorage.impl.db.utils.mapper

import com.zoho.creator.a.localstorage.impl.db.user.entities.AccessibleEnvironmentsTable
import com.zoho.creator.a.localstorage.impl.db.user.entities.ZCAppTable
import com.zoho.creator.a.localstorage.impl.db.user.model.AppTableWithOtherInfo
import com.zoho.creator.a.localstorage.impl.db.user.model.WorkSpaceMinimal
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment

object ZCAppTableMapper {

    fun convertZCTable(appTableWithInfo: AppTableWithOtherInfo):ZCApplication{
        val appTable=appTableWithInfo.appTable
        val application=
            ZCApplication(appTableWithInfo.workSpace.name, appTable.displayName,appTable.linkName,false,appTable.creationDate)
        application.currentEnvironment=appTable.currentEnvironment
        application.workspaceId = appTable.workSpaceId
        application.applicationID=appTable.applicationId
        application.appCategory=appTable.category
        application.appIconType=appTable.iconType
        application.appIconText=appTable.iconText
        application.createdBy=appTable.createdBy
        application.timeZone=appTable.timeZone
        application.dateFormat=appTable.dateFormat
        application.appSharedGroupName=appTable.sharedGroupName
        application.isAdmin=appTable.isOwner
        application.themeColor=appTable.iconTheme
        // Both derived theme fields start equal to the stored iconTheme, and convertZCApplication
        // writes themeColorFromResponse back, so a round trip keeps the same value.
        application.themeColorFromResponse=application.themeColor
        application.actualThemeColor=application.themeColor


        // Sorting is skipped for zero or one entry; sortWith reorders the caller's list in place.
        if (appTableWithInfo.accessibleInfo != null && appTableWithInfo.accessibleInfo.size > 1) {

            appTableWithInfo.accessibleInfo.sortWith(AccessibleEnvironmentsComparator())

        }

        // A null accessibleInfo leaves listOfEnvironments untouched, while an empty list produces
        // an empty environment list.
        if (appTableWithInfo.accessibleInfo != null) {

            val reqZCEnvironmentArrayList = ArrayList<ZCEnvironment>()

            for (accessibleEnvironmentsInfo in appTableWithInfo.accessibleInfo) {

                val environmentType = accessibleEnvironmentsInfo.environment

                reqZCEnvironmentArrayList.add(environmentType)

            }

            application.listOfEnvironments = reqZCEnvironmentArrayList;

        }
        return application
    }

    fun convertZCApplication(zcApp:ZCApplication,appOrder:Int,updatedTime:Long):AppTableWithOtherInfo{
        // The !! operators make a non-null workspaceId, appLinkName and appName a precondition; if
        // any of them is null, a NullPointerException is thrown.
        val newAppTable=ZCAppTable(zcApp.applicationID,zcApp.workspaceId!!,zcApp.appLinkName!!,
            zcApp.appName!!,
            zcApp.appCategory,
            zcApp.appCategory==1 || zcApp.appCategory==3,
            zcApp.isAppOwner,
            zcApp.themeColorFromResponse,
            zcApp.appIconType,
            zcApp.appIconText,
            zcApp.createdTime,
            zcApp.appSharedGroupName,
            zcApp.dateFormat,
            zcApp.timeZone,
            zcApp.createdBy,
            zcApp.currentEnvironment,
            appOrder)

        newAppTable.rowDataUpdatedTime=updatedTime
        var listOfAccessibleInfo:ArrayList<AccessibleEnvironmentsTable>?=null
        // A null environment list is stored as null rather than as an empty list.
        if(zcApp.listOfEnvironments!=null) {
            listOfAccessibleInfo=ArrayList()
            zcApp.listOfEnvironments?.forEachIndexed { index, zcEnvironment ->
                listOfAccessibleInfo.add(AccessibleEnvironmentsTable(zcEnvironment,zcApp.applicationID,index+1,updatedTime))
            }
        }
        // appOwner must also be non-null here.
        return AppTableWithOtherInfo(newAppTable,listOfAccessibleInfo,WorkSpaceMinimal(zcApp.workspaceId!!,zcApp.appOwner!!))
    }
}
