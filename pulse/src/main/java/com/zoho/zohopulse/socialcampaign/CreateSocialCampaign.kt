package com.zoho.zohopulse.socialcampaign

import com.zoho.zohopulse.main.StatusActivity

/** Edits a social campaign's text with the post composer. */
class CreateSocialCampaign : StatusActivity()
