package com.zoho.creator.zml.android

/** How a ZML layout is built: as a list item (sp text, no loaders or images) and/or in dark colours. */
class ZMLBuilderProperties(val isListItemView: Boolean = false, val isDarkTheme: Boolean = false)
