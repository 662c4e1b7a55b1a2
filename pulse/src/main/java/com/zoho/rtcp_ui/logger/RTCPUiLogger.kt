package com.zoho.rtcp_ui.logger

/**
 * The type of RTCPUi.logger. The UI logs through no member of it yet.
 */
interface RTCPUiLogger
