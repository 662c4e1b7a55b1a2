package com.zoho.creator.ui.base

/** A text weight and slant, told apart by its name. */
interface TextStyle {
    fun getName(): String
}

/** Something that gives text styles; TypefaceManager keeps the registered ones. */
interface TextStyleExtractor
