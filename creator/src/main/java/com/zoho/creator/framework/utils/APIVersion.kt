package com.zoho.creator.framework.utils

/** The server API a call goes to. */
enum class APIVersion {
    V1, V2
}
