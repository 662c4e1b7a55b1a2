package com.zoho.creator.ui.base

/** One option of an options dialog: its id, its icon-font glyph and its label. */
class ValueAndIconPair(val id: Int, val icon: String, val value: String)
