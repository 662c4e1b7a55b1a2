package com.zoho.creator.framework.network

/**
 * response can be reassigned after construction, while statusCode and responseHeaders cannot.
 * Headers may be null.
 */
class PostURLResponse(var response: String, val statusCode: Int, val responseHeaders: Map<String, List<String>>?)
 {
    /** The body as received, for files that are not text. */
    var bytes: ByteArray = ByteArray(0)
}
