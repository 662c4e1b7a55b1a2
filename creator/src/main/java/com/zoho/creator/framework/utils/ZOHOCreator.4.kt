package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.network.NetworkUtil
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.io.PrintWriter
import java.io.StringReader
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Document
import org.xml.sax.InputSource
import org.xml.sax.SAXException

object ZOHOCreator {
    private var appOwner: String? = null
    private var appLinkName: String? = null
    private var scope: String? = null

    @JvmStatic
    fun getSectionListSync(zcApp: ZCApplication, isNetworkAvailable: Boolean): List<ZCSection> {
        // Blocks the calling thread until the section list is loaded or fetching fails.
        return runBlocking {
            getSectionList(zcApp, isNetworkAvailable)
        }
    }

    @JvmStatic
    suspend fun getSectionList(application: ZCApplication, isNetworkCallNecessary: Boolean): List<ZCSection> {
        return getSectionListV2(application, isNetworkCallNecessary)
    }

    private suspend fun getSectionListV2(application: ZCApplication, isNetworkCallNecessary: Boolean): List<ZCSection> {
        val sections: List<ZCSection>
        // Both names must be set on the application, or this throws before any file or network
        // access.
        val appLinkName = application.appLinkName!!
        val appOwner = application.appOwner!!
        val fileUtil = ZCFileUtil
        val sectionListMetaJSONFile = fileUtil.getSectionListMetaJSONFile(appOwner, appLinkName)
        val sectionListMetaXMLFile = fileUtil.getSectionListMetaFile(appOwner, appLinkName)
        // A cached copy is used only for production and only when at least one meta file is
        // already on disk.
        val isCachedSectionDataIfExists =
            application.currentEnvironment == ZCEnvironment.PRODUCTION && (sectionListMetaXMLFile.exists() || sectionListMetaJSONFile.exists())
        val sectionListURLV2 = ZCURLNew.getSectionListURLV2(application)
        val time = System.currentTimeMillis()
        var responseStr: String? = null
        var isXMLResponse = false
        var isCacheDataRequired = false
        // The network is skipped only when the caller allows it and a usable cache exists.
        if (isNetworkCallNecessary || isCachedSectionDataIfExists.not()) {
            try {
                responseStr = NetworkUtil.postURLUsingGETMethod(
                    sectionListURLV2,
                    "Section List API"
                ) as String?
            } catch (e: ZCException) {
                val isNetworkUnAvailableException = e.isNetworkUnAvailableException
                // Only a no-network error with a cache present is absorbed; responseStr stays null
                // so the cache below is read instead.
                if (isNetworkUnAvailableException.not() || isCachedSectionDataIfExists.not()) {
                    throw e
                }
            }
        }
        // Fall back to the cached meta file when no response was fetched
        if (responseStr == null || responseStr.length == 0) {
            // The XML file takes precedence over the JSON file when both exist.
            if (sectionListMetaXMLFile.exists()) {
                responseStr = readResponseFromFile(sectionListMetaXMLFile)
                isXMLResponse = true
            } else {
                responseStr = readResponseFromFile(sectionListMetaJSONFile)
            }
            // Marks the response as cached so it is not written back over its own source.
            isCacheDataRequired = true
        }
        if (responseStr != null && responseStr.length != 0) {
            if (isXMLResponse) {
                val doc = convertXMLStringToDocument(responseStr)
                // convertXMLStringToDocument returns null when parsing fails, which makes this
                // throw.
                sections = XMLParserKt.parseForSectionList(doc!!, application)
            } else {
                sections = JSONParserNew.parseForSectionListV2(responseStr, application)
            }
            // Only fresh network responses are stored, and both old files are removed first. The
            // result is always a JSON cache, so any XML cache is replaced.
            if (!isCacheDataRequired && application.isCachingAllowed) {
                if (sectionListMetaJSONFile.exists()) {
                    sectionListMetaJSONFile.delete()
                }
                if (sectionListMetaXMLFile.exists()) {
                    sectionListMetaXMLFile.delete()
                }
                // println adds a trailing newline, and readResponseFromFile also ends every line
                // with '\n'.
                writeResponseToFile(responseStr, sectionListMetaJSONFile)
            }
        } else {
            // This is reached when neither the network nor the cache produced any content.
            val desException = resourceString.getString("an_error_has_occured")
            throw ZCException(
                desException,
                2,
                ""
            ).setApiDetails("Fetch section list", sectionListURLV2.zcApi)
        }
        return sections
    }

    suspend fun enableEditAccessToTheApplication(appOwner: String, appName: String) {
        val editAccessURLV2 = ZCURLNew.getEditAccessURLV2(appOwner, appName)
        val response = NetworkUtil.postURLUsingPostMethod(editAccessURLV2, "", null) as String
        JSONParserNew.parseEditAccessAPIResponse(response)

    }

    /**
     * Decodes the list in place and returns the same list. Entries whose decoded value is null
     * keep their original text.
     */
    internal fun decodeValueList(privateList: MutableList<String>): List<String> {
        val listCount = privateList.size
        for (i in 0..<listCount) {
            val decodedValue = decodeValue(privateList[i]!!)
            if (decodedValue != null) {
                privateList[i] = decodedValue
            }
        }
        return privateList
    }

    /**
     * Drops every "authtoken" parameter, matched case-insensitively, so that value does not appear
     * in the URL built here.
     */
    fun getURLStringForException(
        url: String,
        parameterList: List<BasicNameValuePair>?
    ): String {
        val list = mutableListOf<BasicNameValuePair>()
        if (parameterList != null) {
            val listCount = parameterList.size
            for (i in 0..<listCount) {
                val nameValuePair = parameterList[i]
                if (nameValuePair.name.equals(
                        "authtoken",
                        ignoreCase = true
                    ).not()
                ) {
                    list.add(nameValuePair)
                }
            }
        }
        return getURLString(url, list)
    }

    fun getURLString(url: String, parameterList: List<BasicNameValuePair>?): String {
        val urlString = StringBuffer(url)
        // '?' is added only when the URL does not end with '/'. For example, "api/list" with a=1
        // and b=2 gives "api/list?a=1&b=2", while "api/list/" gives "api/list/a=1&b=2". Names and
        // values are appended without encoding.
        if (url.endsWith("/").not()) {
            urlString.append("?")
        }
        if (parameterList != null) {
            val listCount = parameterList.size
            for (i in 0..<listCount) {
                val nameValuePair = parameterList[i]
                urlString.append(nameValuePair.name)
                urlString.append("=")
                urlString.append(nameValuePair.value)
                if (i != parameterList.size - 1) {
                    urlString.append("&")
                }
            }
        }
        val urlStringToReturn = urlString.toString()
        return urlStringToReturn
    }

    @JvmStatic
    fun convertDocumentToString(docs: Document?): String? {
        try {
            val domSource = DOMSource(docs)
            val writer = StringWriter()
            val result = StreamResult(writer)
            val tf = TransformerFactory.newInstance()
            val transformer = tf.newTransformer()
            transformer.transform(domSource, result)
            return writer.toString()
        } catch (e: TransformerException) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun convertXMLStringToDocument(xmlStr: String?): Document? {
        if (xmlStr != null) {
            val factory = DocumentBuilderFactory.newInstance()
            // Keep external entities out of the parsed document where the parser supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: ParserConfigurationException) {
                e.printStackTrace()
            }
            val builder: DocumentBuilder
            try {
                builder = factory.newDocumentBuilder()
                val document = builder.parse(InputSource(StringReader(xmlStr)))
                return document
            } catch (e: ParserConfigurationException) {
                e.printStackTrace()
            } catch (e: SAXException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Null is returned for null input and for any parse or configuration failure.
        return null
    }

    /**
     * Line endings are rewritten to '\n', with one after the last line. Returns null when the file
     * is missing or cannot be read.
     */
    fun readResponseFromFile(file: File): String? {
        var bufferedReader: BufferedReader? = null
        try {
            bufferedReader = BufferedReader(FileReader(file))
            val stringBuilder = StringBuilder()
            var line = bufferedReader.readLine()
            while (line != null) {
                stringBuilder.append(line)
                stringBuilder.append('\n')
                line = bufferedReader.readLine()
            }
            return stringBuilder.toString()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    internal fun writeResponseToFile(responseStr: String?, newFile: File) {
        try {
            // The file is created even when there is nothing to write. An existing file with an
            // empty response keeps its old content.
            if (newFile.exists().not()) {
                newFile.createNewFile()
            }
            if (responseStr == null || responseStr.length == 0) {
                return
            }
            // PrintWriter truncates any existing content before writing.
            val out = PrintWriter(newFile, "UTF-8")
            out.println(responseStr)
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    private suspend fun registerPushNotification(
        appOwner: String?, appName: String?, action: String?, deviceId: String?,
        deviceName: String?, deviceType: String?, pushToken: String?, userId: String?,
        flag: Boolean, baseUrl: String?
    ): String {
        val result: String = registerUnRegisterPushNotificationV2(
            appOwner,
            appName,
            action,
            deviceId,
            deviceName,
            deviceType,
            pushToken,
            userId,
            baseUrl
        )

        return result
    }

    private suspend fun registerUnRegisterPushNotificationV2(
        appOwner: String?, appName: String?, action: String?, deviceId: String?,
        deviceName: String?, deviceType: String?, pushToken: String?, userId: String?, baseUrl: String?
    ): String {
        var message = ""
        val registerDeregisterPushURLV2 =
            ZCURLNew.getPushNotificationRegisterDeRegisterURLV2(baseUrl)
        val requestObj =
            ZCURLNew.getPushNotificationBodyJson(
                appOwner,
                appName,
                deviceId,
                deviceName,
                deviceType,
                pushToken,
                userId
            )

        // The action must be exactly "register" or "unregister". Any other value throws before a
        // request is sent.
        val response = when (action) {
            "register" -> {
                val bodyStr = requestObj.toString()
                NetworkUtil.postUrlHttpMethod(registerDeregisterPushURLV2, null, "POST",bodyStr, false)
            }
            "unregister" -> {
                val bodyStr = requestObj.toString()
                NetworkUtil.postUrlHttpMethod(registerDeregisterPushURLV2, null, "DELETE",bodyStr, false)
            }
            else -> {
                val desException = resourceString.getString("an_error_has_occured")
                throw ZCException(desException, 2, "")
            }
        }
        try {
            val json = JSONObject(response.response)
            if (json.has("message")) {
                message = json.getString("message")
                // Both confirmation messages map to "success" and any other message maps to
                // "failure". An empty string is returned when the body is not JSON or has no
                // "message" key.
                message = if (message == "registered" || message == "unregistered") {
                    "success"
                } else {
                    "failure"
                }
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        return message
    }

}
