package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.network.NetworkUtil
import org.json.JSONObject

object ZOHOCreator {

  /**
   * Stays unset until setBuildConfiguration is called, so isFormLogsEnabled throws
   * UninitializedPropertyAccessException if it runs first.
   */
  private lateinit var buildConfiguration: BuildConfiguration

  //A function to get the Reference list available from the Connection Utility
  suspend fun getConnectionReferencesForApp(application : ZCApplication) : ArrayList<ZCConnection>{
    val urlObject : URLPair = ZCURLNew.getConnectionReferencesUrl(application)
    val responseValue = NetworkUtil.postURLUsingGETMethod(urlObject, "Connection - references api")
    val connections : ArrayList<ZCConnection> = JSONParserNew.parseConnectionReferencesResponse(responseValue)
    return connections
  }

  //A function to get all the params which are necessary to authorize the current connection
  suspend fun getServiceAuthParamsForConnectionAuthorization(application : ZCApplication, connection : ZCConnection) : ZCConnectionForm? {
    val urlObject : URLPair = ZCURLNew.getServiceAuthParamsUrlForConnectionAuthorization(application,connection)
    val responseValue = NetworkUtil.postURLUsingGETMethod(urlObject, "Connection - authorization params api")
    val connectionForm : ZCConnectionForm = JSONParserNew.parseServiceAuthParamsResponseForConnection(responseValue, application)
    return connectionForm
  }

  //A function to get all the components in the current connection
  suspend fun getComponentsForConnection(application : ZCApplication, connection : ZCConnection) : ArrayList<String> {
    val urlObject : URLPair = ZCURLNew.getComponentsUrlForConnection(application,connection)
    val responseValue = NetworkUtil.postURLUsingGETMethod(urlObject, "Connection - component list api")
    val componentsArray : ArrayList<String> = JSONParserNew.parseComponentsResponseForConnection(responseValue)
    return componentsArray
  }
  
  //A function to get all the authorized accounts for the current connection
  suspend fun getExistingAuthorizationsForConnection(application : ZCApplication,connection : ZCConnection) : ZCConnectionAuthorizations? {
    val urlObject : URLPair = ZCURLNew.getAuthorizationsUrlForConnection(application,connection)
    val responseValue = NetworkUtil.postURLUsingGETMethod(urlObject, "Connection - authorized accounts api")
    val connectionAuthorizations : ZCConnectionAuthorizations = JSONParserNew.parseExistingAuthorizationsResponseForConnection(responseValue)
    return connectionAuthorizations
  }

  //A function to reuse the already exisiting authorization
  suspend fun reuseAuthorizationForConnection(application : ZCApplication,connection : ZCConnection,authorizationData : ZCConnectionAuthorizationData, authName : String) : Boolean {
    val urlObject : URLPair = ZCURLNew.getReuseAuthorizationUrlForConnection(application,connection, authorizationData)
    val jsonObject : JSONObject = JSONObject()
    val dataObject : JSONObject = JSONObject()
    // A CONNECTION-type authorization is reused under the caller's authName, while any other type
    // keeps the existing authorization's own name.
    val value = if (authorizationData.type == ZCConnectionAuthorizationData.Type.CONNECTION) {
      authName
    } else {
      authorizationData.name
    }
    // The PATCH body becomes {"data":{"auth_name":value}}.
    dataObject.put("auth_name", value)
    jsonObject.put("data", dataObject)
    val requestBody = jsonObject.toString()
    val responseValue = NetworkUtil.postURLUsingPatchMethod(urlObject, "Connection - reuse auth api",requestBody)
    return JSONParserNew.parseReuseAuthorizationResponseForConnection(responseValue)
  }

  //A function to create and authorize a new connection
  suspend fun createAuthorizationForConnection(application : ZCApplication,connection : ZCConnection,authParamsString : String) : ZCActionResult {
    val urlObject : URLPair = ZCURLNew.getCreateAuthorizationUrlForConnection(application,connection)
    // The auth params string is sent as the POST body unchanged, so the caller must build it in
    // the format the server expects.
    val responseValue = NetworkUtil.postURLUsingPostMethod(urlObject, "Connection - create authorization api",authParamsString)
    return JSONParserNew.parseAuthorizationCreationResponseForConnection(responseValue)
  }

  @Throws(ZCException::class)
  suspend fun optionsForConnection(application: ZCApplication, connection: ZCConnection, field: ZCField, form: ZCConnectionForm) : ArrayList<ZCChoice> {
    // Values already chosen in fields this field depends on go into the URL, so the options
    // returned match the current form state.
    val selectedValues : List<BasicNameValuePair> = form.getDependentFieldsValuesAsParams(field)
    val urlObject : URLPair = ZCURLNew.getOptionsUrlForConnection(application,connection,field.fieldName, selectedValues)
    // Options are fetched with the HTTP OPTIONS method, not GET.
    val responseValue = NetworkUtil.postURLUsingOPTIONSMethod(urlObject, "Connection - options api")
    val optionsArray : ArrayList<ZCChoice> = JSONParserNew.parseOptionsResponseForConnection(responseValue)
    return optionsArray
  }

  @Throws(ZCException::class)
  suspend fun validateSSLForDomain(domain: String){
    val urlObject = URLPair(domain, null, null)
    // The response is discarded, so only whether the call throws matters to the caller.
    NetworkUtil.postUrlHttpMethod(urlObject, null, "GET", null, true)
  }

  fun isFormLogsEnabled(): Boolean {
    return buildConfiguration.isFormLogEnabled
  }

  /**
   * With 1234567, type 1 gives "1,234,567" and type 2 gives "12,34,567". Unknown types fall back
   * to the type 1 grouping.
   */
  fun getCurrencyGroupingFormat(groupingType : Int) : String {
    return when(groupingType) {
      1 -> "#,###,###"
      2 -> "##,##,###"
      else -> "#,###,###"
    }
  }

  /**
   * These patterns check which separator characters appear and that the decimal part comes last.
   * They do not check group lengths, so "12,34,567" passes for both 1 and 2, which is why those
   * two types share one pattern.
   */
  fun getRegexForCurrencyFormat(groupingType: Int) : String {
    return when(groupingType) {
      // Regex to validate the number with dot or no symbol as decimal symbols & no thousand separator
      0 -> "^(\\+|-)?[0-9]*(\\.?[0-9]*)?\$"

      // Regex to validate the number with dot or no symbol as decimal symbols & comma as thousand separator
      1 -> "^(\\+|-)?[0-9]*(,?[0-9]*)*(\\.?[0-9]*)?\$"

      // Regex to validate the number with dot or no symbol as decimal symbols & comma as thousand separator
      2 -> "^(\\+|-)?[0-9]*(,?[0-9]*)*(\\.?[0-9]*)?\$"

      // Regex to validate the number with comma or no symbol as decimal symbols & dot as thousand separator
      4 -> "^(\\+|-)?[0-9]*(\\.?[0-9]*)*(,?[0-9]*)?\$"

      // Regex to validate the number with comma or no symbol as decimal symbols & space as thousand separator
      3 -> "^(\\+|-)?[0-9]*(\\s?[0-9]*)*(,?[0-9]*)?\$"

      // Regex to validate the number with dot or no symbol as decimal symbols & apostrophe as thousand separator
      5 -> "^(\\+|-)?[0-9]*('?[0-9]*)*(\\.?[0-9]*)?\$"

      else -> ""
    }
  }

  fun setBuildConfiguration(value: BuildConfiguration) {
    // Must run before isFormLogsEnabled is first used.
    ZOHOCreator.buildConfiguration = value
  }
}
