package com.zoho.zohopulse.main

/** Edits a poll's question with the post composer. */
class NewPollActivity : StatusActivity()
