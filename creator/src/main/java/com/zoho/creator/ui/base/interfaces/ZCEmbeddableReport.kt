package com.zoho.creator.ui.base.interfaces

/** A report screen that can be shown embedded in another screen. */
interface ZCEmbeddableReport : ZCEmbeddableComponent
