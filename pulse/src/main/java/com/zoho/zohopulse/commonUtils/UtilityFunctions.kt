/*
 * Moves data between Gson-serializable models and org.json types, splits message text into text
 * and link segments, and adds small list and coroutine helpers. Each converter serializes through
 * Gson to a JSON string and parses that back with org.json. When either step fails, the converter
 * prints the stack trace through PrintStackTrack and returns null instead of throwing. The list
 * extensions either change the receiver in place or return a copy, as noted on each.
 * handleInIOAfterDelay runs work on the IO dispatcher and then hands off to Main.
 */
package com.zoho.zohopulse.commonUtils

import android.util.Patterns

import com.google.gson.Gson

import java.util.regex.Matcher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object UtilityFunctions {
    /**
     * Null data is not filtered out here: Gson writes it as "null", which JSONObject rejects, so
     * the catch returns null. Data that serializes to an array or a primitive fails the same way.
     */
    inline fun <reified T> toJSONObject(data: T): JSONObject?
    {
        var jsonObject : JSONObject?
        try {
            val gson = Gson()
            jsonObject =  JSONObject(gson.toJson(data))
        }catch (e:Exception){
            PrintStackTrack.printStackTrack(e)
            jsonObject = null
        }
        return jsonObject
    }
    inline fun <reified T> convertModelJsonObject(data: T?): JSONObject?
    {
        if (data == null) {
            return null
        }
        return try {
            val gson = Gson()
            val json = gson.toJson(data)
            if(json != null){
                JSONObject(json)
            }else{
                null
            }
        }catch (e:Exception){
            PrintStackTrack.printStackTrack(e)
            null
        }
    }
    inline fun <reified T> convertListToJsonArray(list: ArrayList<T>?): JSONArray? {
        if (list == null) {
            return null
        }
        return try {
            val gson = Gson()
            val json = gson.toJson(list)
            if (json != null) {
                JSONArray(json)
            } else {
                null
            }
        }catch (e:Exception){
            PrintStackTrack.printStackTrack(e)
            null
        }
    }
    fun convertTextToArrayList(textMessage : String) : JSONArray{
            val arrayList = JSONArray()
            var tempMessage = -1
            val m: Matcher = Patterns.WEB_URL.matcher(textMessage)
            while (m.find()) {
                val url: String = m.group()
                val matchStart: Int = m.start()
                val matchEnd: Int = m.end()
                // A gap is emitted only when it is at least one character long. Starting at -1
                // means a URL at index 0 adds no empty text segment.
                if (matchStart > maxOf(tempMessage, 0)) {
                    val textStart: Int = if (tempMessage < 0) 0 else tempMessage
                    arrayList.put(JSONObject().put("text", textMessage.substring(textStart, matchStart)))
                }
                arrayList.put(JSONObject().put("linkUrl", url))
                tempMessage = matchEnd
            }
            // With no URL found, -1 becomes 0 so the whole text becomes one segment. The next
            // check skips an empty tail when the last URL ends the string.
            if (tempMessage < 0) {
                tempMessage = 0
            }
            if (tempMessage <= textMessage.length - 1) {
                arrayList.put(JSONObject().put("text", textMessage.substring(tempMessage)))
            }
            // Text that ends in a link always gets a two-space text segment appended after it.
            if(arrayList.length() > 0 && arrayList.getJSONObject(arrayList.length()-1).has("linkUrl")){
                arrayList.put(JSONObject().put("text","  "))
            }
            return arrayList
    }
    /**
     * Counts the outer items plus each item's sublist size. For example, [a, b] where a has 3
     * children and b has null gives 2 + 3 + 0 = 5.
     */
    inline fun <T> ArrayList<T>.sizeWithSublist(sublist: (T) -> ArrayList<T>?): Int {
        var overallSize = size
        forEach {
            overallSize += sublist(it)?.size ?: 0
        }
        return overallSize
    }

    /**
     * Returns a new list and leaves the receiver unchanged. Every element equal to oldItem by
     * equals is replaced, not only the first.
     */
    inline fun <T> ArrayList<T>.replace(oldItem: T, newItem: T): ArrayList<T> {
        LoggerUtil.largeLogger("replace_action", "oldItem: $oldItem, newItem: $newItem")
        return ArrayList(map {
            if (it == oldItem) {
                newItem
            } else {
                it
            }
        })
    }

    /**
     * Only a JSONException counts as a failure, so text holding a JSON array also gives false.
     */
    fun String.isJSONObject(): Boolean {
        try {
            JSONObject(this)
        }catch (e: JSONException){
            return false
        }
        return true
    }

    /**
     * Changes the receiver in place, so anyone holding a reference to it sees the new contents. If
     * newList is the receiver itself, clear() empties it first and the list ends up empty.
     */
    inline fun <T> ArrayList<T>.override(newList: List<T>) {
        clear()
        addAll(newList)
    }

    /**
     * mainBlock runs on Main only after ioBlock returns. If ioBlock throws, mainBlock is skipped.
     * A delay of zero or less skips the wait. Cancelling the scope during the delay stops both
     * blocks.
     */
    fun CoroutineScope.handleInIOAfterDelay(
        ioBlock:(() -> Unit)? = null,
        mainBlock:(suspend () -> Unit)? = null,
        delayInMillis:Long = 0
    ){
        launch(Dispatchers.IO){
            if(delayInMillis > 0){
                delay(delayInMillis)
            }
            ioBlock?.invoke()
            withContext(Dispatchers.Main){
                mainBlock?.invoke()
            }
        }
    }
}
