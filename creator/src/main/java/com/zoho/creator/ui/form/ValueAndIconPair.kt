package com.zoho.creator.ui.form

/** One option of a field's options dialog: its label and its icon-font glyph. */
class ValueAndIconPair(val value: String, val icon: String)
