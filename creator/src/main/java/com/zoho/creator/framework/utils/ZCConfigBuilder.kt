/*
 * Applies portal settings to the global ZOHOCreator state through the one shared builder returned
 * by getZCConfigBuilder. setPortalDetails only stores the values, and build pushes them out. With
 * a nonzero portalID, build switches the default Creator domain to the portal's domain and sets
 * the portal id, URL, owner, link name and current application. With a zero portalID, it restores
 * the saved domain from the portal domain and clears those settings.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.ZCApplication

class ZCConfigBuilder private constructor() {

    private var portalID: Long = 0
    private var portalURL: String? = null
    private var appOwnerName: String? = null
    private var appLinkName: String? = null
    /**
     * True after a portal build, so a second portal build skips the save and keeps the original
     * default domain stored.
     */
    private var portalDomainApplied = false

    fun setPortalDetails(
        portalID: Long,
        portalURL: String,
        appOwnerName: String,
        appLinkName: String
    ): ZCConfigBuilder {
        this.portalID = portalID
        this.portalURL = portalURL
        this.appOwnerName = appOwnerName
        this.appLinkName = appLinkName
        return this
    }

    fun build() {
        // A zero portalID means no portal, so setPortalDetails(0, ...) followed by build takes the
        // reset branch.
        if (portalID != 0L) {
            val zohoCreatorPortalURL = ZOHOCreator.getPortalDomainFromPortalURL(portalURL!!)
            // The current default domain is saved before it is first overwritten. The else branch
            // restores it from there, so reordering these would lose it.
            if (!portalDomainApplied) {
                ZOHOCreator.setPortalDomain(ZOHOCreator.getDefaultCreatorDomain())
            }
            ZOHOCreator.setDefaultCreatorDomain(zohoCreatorPortalURL)
            portalDomainApplied = true
            ZOHOCreator.setPortalId(portalID)
            ZOHOCreator.setPortalUrl(zohoCreatorPortalURL)
            ZOHOCreator.setPortalSharedBy(appOwnerName)
            ZOHOCreator.setPortalAppLinkName(appLinkName)
            // appLinkName is passed as both the second and the third argument.
            ZOHOCreator.setCurrentApplication(ZCApplication(appOwnerName, appLinkName, appLinkName, false, null))
        }
        else {
            ZOHOCreator.setDefaultCreatorDomain(ZOHOCreator.getPortalDomain())
            portalDomainApplied = false
            ZOHOCreator.setPortalId(0)
            ZOHOCreator.setPortalUrl("")
            ZOHOCreator.setPortalSharedBy("")
            ZOHOCreator.setPortalAppLinkName("")
            ZOHOCreator.setCurrentApplication(null)
        }
    }

    companion object {
        /**
         * Created once with the companion, so every caller shares the same stored details and the
         * same portalDomainApplied flag.
         */
        private val zcConfigBuilder = ZCConfigBuilder()

        fun getZCConfigBuilder(): ZCConfigBuilder {
            return zcConfigBuilder
        }
    }
}
