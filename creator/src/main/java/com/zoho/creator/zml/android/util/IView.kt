package com.zoho.creator.zml.android.util

/** Marks a view that the ZML layouts may hold as an element view. */
interface IView
