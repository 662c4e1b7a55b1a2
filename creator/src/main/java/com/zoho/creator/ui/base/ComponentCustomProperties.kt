package com.zoho.creator.ui.base

/** What a component screen lets its container customise. */
abstract class ComponentCustomProperties
