/*
 * Collects small helpers for string emptiness, screen size, dp conversion, map defaults, copyable
 * content and unwrapping nested JSON responses.
 */
package com.zoho.zohopulse.commonUtils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

import org.json.JSONObject

fun String?.isNotNullorEmpty():Boolean {
    return !(this == null || this.isEmpty())
}

fun Context.getDeviceWidth():Int {
    return this.resources.displayMetrics.widthPixels
}

fun Context.getPercentOfScreenWidth(value: Int):Int {
    // This uses integer division, so 540 px on a 1080 px wide screen gives 50.
    return (value * 100 / this.getDeviceWidth())
}

fun Context.getDeviceHeight():Int {
    return this.resources.displayMetrics.heightPixels
}

fun Int.getDp():Int {
    // This reads the system display metrics rather than the Context's resources.
    val metrics = Resources.getSystem().displayMetrics
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(), metrics
    ).toInt()
}

fun <K, V> HashMap<K,V>.getMappingOrDefault( key: K, defaultValue: V): V {
    // A key that maps to null also yields defaultValue.
    return this[key] ?: defaultValue
}

fun ArrayList<HashMap<String,Any>>.containsTextToCopy():Boolean{
    this.forEach {
        if (it.containsKey("text") || it.containsKey("linkUrl")){
            return true
        }
    }
    return false
}

// Unwraps the payload: "comment" or "stream" directly, otherwise a lone wrapper key holding a JSON object
fun JSONObject.getParsedResponse(): JSONObject {
    if (has("comment")){
        return getJSONObject("comment")
    }else if (has("stream")){
        return getJSONObject("stream")
    }
    // This removes requestTag from the caller's own object, the receiver itself.
    if (has("requestTag")){
        remove("requestTag")
    }
    // This unwraps only when exactly one key remains. For example, {"data":{...}} recurses into
    // the inner object, and a String value holding JSON is parsed before the recursion.
    if (length() == 1) {
        for (iterator in keys()) {
            if (this[iterator] is JSONObject || (this[iterator] is String && with(UtilityFunctions) { (this@getParsedResponse.get(iterator) as String).isJSONObject() })) {
                return (this[iterator] as? JSONObject ?: JSONObject(getString(iterator))).getParsedResponse()
            }
        }
    }
    return this
}

fun Int.percentOf(value: Int): Float {
    // This returns `this` percent of value, so 25.percentOf(80) is 20.0.
    return this.toFloat() * value / 100
}
