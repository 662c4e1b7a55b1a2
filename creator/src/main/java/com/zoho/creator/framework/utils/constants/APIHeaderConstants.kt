/*
 * Turns a ZCEnvironment into the fixed lowercase text that a request carries for it.
 */
package com.zoho.creator.framework.utils.constants

import com.zoho.creator.framework.model.ZCEnvironment

object APIHeaderConstants {
    /** The "environment" header value of each environment. */
    object ZCEnvironmentValues {
        fun getValue(environment: ZCEnvironment): String {
            // The when covers every enum constant with no else branch, so a new environment will
            // not compile until it gets a value here.
            return when (environment) {
                ZCEnvironment.DEVELOPMENT -> "development"
                ZCEnvironment.STAGE -> "stage"
                ZCEnvironment.PRODUCTION -> "production"
            }
        }
    }
}
