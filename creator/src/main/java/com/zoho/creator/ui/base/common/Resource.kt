/*
 * Describes one state of an asynchronous load as a status tag plus optional data or exception. The
 * companion factories build each state so that only SUCCESS carries data and only ERROR carries an
 * exception.
 */
package com.zoho.creator.ui.base.common

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.ui.base.AsyncProperties

enum class ResourceStatus {
    LOADING, SUCCESS, ERROR
}

/**
 * One state of an asynchronous load, with the properties that started it.
 */
class Resource<out T>(
    val status: ResourceStatus,
    val data: T?,
    val zcException: ZCException?,
    val asyncProperties: AsyncProperties
) {
    /**
     * Each factory keeps the given AsyncProperties on the state it builds, whatever its status.
     */
    companion object {
        @JvmStatic
        fun <T> success(data: T?, asyncProperties: AsyncProperties): Resource<T> =
            Resource(ResourceStatus.SUCCESS, data, null, asyncProperties)

        @JvmStatic
        fun <T> failure(exception: ZCException, asyncProperties: AsyncProperties): Resource<T> =
            Resource(ResourceStatus.ERROR, null, exception, asyncProperties)

        @JvmStatic
        fun <T> loading(asyncProperties: AsyncProperties): Resource<T> =
            Resource(ResourceStatus.LOADING, null, null, asyncProperties)
    }
}
