package com.zoho.rtcplatform.meetingsclient.data
