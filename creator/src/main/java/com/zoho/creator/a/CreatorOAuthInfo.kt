package com.zoho.creator.a

/** The sign-in service's base settings for a provider that starts from a base URL. */
class CreatorOAuthInfo
