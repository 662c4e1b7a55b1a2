package com.zoho.creator.a

/** A component of an application as the records database keeps it for the dashboard search. */
class CachedComponent(val applicationID: String, val componentName: String, val componentLinkName: String)
