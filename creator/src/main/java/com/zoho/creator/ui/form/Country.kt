package com.zoho.creator.ui.form

/** A country a phone number or address field offers: its name, dial code ("+91") and ISO code ("IN"). */
class Country(val code: String, val name: String, val dialCode: String)
