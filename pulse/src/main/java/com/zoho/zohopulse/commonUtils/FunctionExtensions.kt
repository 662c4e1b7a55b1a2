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
    // Integer division truncates, so 540 px on a 1080 px wide screen gives 50, and a zero width
    // would throw.
    return (value * 100 / this.getDeviceWidth())
}

fun Context.getDeviceHeight():Int {
    return this.resources.displayMetrics.heightPixels
}

fun Int.getDp():Int {
    val metrics = Resources.getSystem().displayMetrics
    // This uses system metrics rather than this Context's; toInt truncates, so 3 dp at density 1.5
    // gives 4.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(), metrics
    ).toInt()
}

fun <K, V> HashMap<K,V>.getMappingOrDefault( key: K, defaultValue: V): V {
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
    var json_obj  = this
    if ((json_obj ).has("comment")){
        return json_obj.getJSONObject("comment")
    }else if ((json_obj).has("stream")){
        return json_obj.getJSONObject("stream")
    }
    // This removes requestTag from the caller's own object, because json_obj is the receiver
    // itself.
    if ((json_obj).has("requestTag")){
        json_obj.remove("requestTag")
    }
    // After requestTag is dropped, a lone key holding an object or an object-shaped string is
    // unwrapped recursively.
    if ((json_obj).length() == 1) {
        for (iterator in (json_obj).keys()) {
            if ((json_obj)[iterator] is JSONObject || ((json_obj)[iterator] is String && with(UtilityFunctions) { (json_obj.get(iterator) as String).isJSONObject() })) {
                return (json_obj[iterator] as? JSONObject ?: JSONObject(json_obj.getString(iterator))).getParsedResponse()
            }
        }
    }
    return json_obj
}

fun Int.percentOf(value: Int): Float {
    // For example, 20.percentOf(50) gives 10.0.
    return this.toFloat() * value / 100
}
