package com.zoho.rtcp_core.connection

/**
 * The value of a facingMode constraint is a [FacingMode] which is used to
 * select a source for a video track depending on the direction the camera
 * on the device is facing.
 * */
enum class FacingMode {
    /**
     * User selects a camera facing the person holding the device; Environment selects one facing
     * away.
     */
    User,
    Environment
}
