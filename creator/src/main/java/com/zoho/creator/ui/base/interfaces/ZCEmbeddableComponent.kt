package com.zoho.creator.ui.base.interfaces

/** A component screen that can be shown embedded in another screen. */
interface ZCEmbeddableComponent
