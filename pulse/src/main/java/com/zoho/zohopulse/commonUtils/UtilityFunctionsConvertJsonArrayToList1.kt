/*
 * Captures ArrayList<Any> as a Gson TypeToken so Gson can deserialize into it.
 */
package com.zoho.zohopulse.commonUtils

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class UtilityFunctionsConvertJsonArrayToList1 : TypeToken<ArrayList<Any>>()
