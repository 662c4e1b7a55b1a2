/*
 * Exposes platform, creating a new AndroidPlatform on every read.
 */
package com.zoho.rtcplatform

public val platform: Platform
  get() = AndroidPlatform()
