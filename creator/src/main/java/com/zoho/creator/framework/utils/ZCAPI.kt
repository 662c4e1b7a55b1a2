/*
 * Holds the context of one API call (API name, app, owner, component and extra text), formats it
 * as support text and passes it between Android components through Parcel. The companion object
 * manages debug log files in the directory returned by ZCFileUtil.getUserPrivateDirectory(). That
 * directory holds append-only crash, log-message and payment files, plus a zcUserAccessedInfo
 * folder. The folder keeps one timestamped file per logged response and one rewritten file per
 * important URL kind. getFilePathOfUserAccessedInformations merges all of these, with database and
 * storage statistics, into Error_Logs.txt and returns its path, and the delete methods clear the
 * files. Only writeUserAccessedInfoInFile, writeImportantURLAccessedInfoInFile and writeLogMessage
 * skip writing for code-signed apps or when the build configuration disables logs.
 */
package com.zoho.creator.framework.utils

import android.os.Parcel
import android.os.Parcelable

import com.zoho.creator.framework.model.components.ZCComponentType

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.util.Date
import java.util.HashMap
import java.util.regex.Pattern

/**
 * Instances are built only by the two constructors, and their values are read only by
 * getZCAPIDetails and writeToParcel.
 */
class ZCAPI : Parcelable {
    /**
     * All six values are nullable and fixed at construction. A null apiName still prints as the
     * text null in the full report, while the other null values are left out.
     */
    private val appLinkName: String?
    private val appOwner: String?
    private val componentType: ZCComponentType?
    private val componentLinkName: String?
    private val apiName: String?
    private val extraInfo: String?

    constructor(apiName: String?, appLinkName: String?, appOwner: String?, componentType: ZCComponentType?, componentLinkName: String?, extraInfo: String?) {
        // The parameter order puts apiName first, unlike the field order; the Parcel constructor
        // depends on this order matching the order writeToParcel writes.
        this.apiName = apiName
        this.appLinkName = appLinkName
        this.appOwner = appOwner
        this.componentType = componentType
        this.componentLinkName = componentLinkName
        this.extraInfo = extraInfo
    }

    /**
     * With componentLinkNameOnly true, the result is one line, or an empty string when
     * componentLinkName is null. Otherwise it starts with the header and the API line and adds one
     * labelled line per non-null field. For example, apiName "fetch" and appOwner "a" with the
     * rest null gives "-----SUPPORT INFORMATION-----\nAPI: fetch\nAPP OWNER: a\n".
     */
    fun getZCAPIDetails(componentLinkNameOnly: Boolean): String {
        var apiDetails = ""
        if (componentLinkNameOnly) {
            if (componentLinkName != null) {
                apiDetails += "Component Link Name: $componentLinkName\n"
            }
        } else {
            apiDetails += "-----SUPPORT INFORMATION-----\nAPI: $apiName\n"
            if (appLinkName != null) apiDetails += "APP LINK NAME: $appLinkName\n"
            if (appOwner != null) apiDetails += "APP OWNER: $appOwner\n"
            if (componentType != null) apiDetails += "COMPONENT TYPE: $componentType\n"
            if (componentLinkName != null) apiDetails += "COMPONENT LINK NAME: $componentLinkName\n"
            // extraInfo comes last on its own lines and gets no trailing newline, so text appended
            // by a caller continues its last line.
            if (extraInfo != null) apiDetails += "EXTRA INFORMATION:\n$extraInfo"
        }
        return apiDetails
    }

    /**
     * Reads the six strings in the order writeToParcel writes them. A null type string falls back
     * to UNKNOWN, and valueOf throws IllegalArgumentException for a name that is not a
     * ZCComponentType constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        ZCComponentType.valueOf(parcel.readString() ?: ZCComponentType.UNKNOWN.name),
        parcel.readString(),
        parcel.readString()) {
    }

    /**
     * A null componentType is written as UNKNOWN, so after a round trip it comes back as UNKNOWN,
     * not null. The full report then gains a COMPONENT TYPE line.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apiName)
        parcel.writeString(appLinkName)
        parcel.writeString(appOwner)
        parcel.writeString(this.componentType?.name ?: ZCComponentType.UNKNOWN.name)
        parcel.writeString(this.componentLinkName)
        parcel.writeString(extraInfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ZCAPI> {
            override fun createFromParcel(parcel: Parcel): ZCAPI {
                return ZCAPI(parcel)
            }

            override fun newArray(size: Int): Array<ZCAPI?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Appends logMessage to ZC_Crash_Log.txt, creating the file first when needed. If
         * createNewFile reports failure, nothing is written and no event is sent. Unlike
         * writeLogMessage, this method makes no code-signed or disable-logs check. Only
         * IOException is caught and reported; other exceptions reach the caller.
         */
        @JvmStatic
        fun writeCrashLog(logMessage: String) {
            try {
                val crashLogFile = File(ZCFileUtil.getUserPrivateDirectory(), "ZC_Crash_Log.txt")
                if (!crashLogFile.exists()) {
                    if (!crashLogFile.createNewFile()) {
                        return
                    }
                }
                // Append mode keeps earlier entries, so the file grows until deleteLogMessageFile
                // removes it.
                val pWriter = PrintWriter(FileWriter(crashLogFile, true))
                pWriter.write(logMessage)
                pWriter.close()
            } catch (e: IOException) {
                e.printStackTrace()
                val eventAttributes = HashMap<String, String>(2)
                eventAttributes["Error Occurred Place"] = "Writing Crash Log"
                eventAttributes["Error Message"] = e.message ?: ""
                eventAttributes["Module"] = "Framework Common - Creator Data"
                ZOHOCreator.addJAnalyticsEvent(12006, eventAttributes)
            }
        }

        /**
         * Method to get the url information's as logs information to write in the user accessed information file.
         *
         * @param occurredMethodName Requested url.
         * @param response Obtained response from server.
         * @param responseObtainedTime Time at which the response was obtained.
         * @param statusCode Code of the obtained response status.
         */
        fun getUserAccessedInfoStringToWrite(occurredMethodName: String?, response: StringBuilder, responseObtainedTime: String, statusCode: Int): StringBuilder {
            // A local copy lets the mobileapi/v2 prefix be stripped before the URL goes into the
            // header.
            var occurredMethodName = occurredMethodName
            val messageToWrite = StringBuilder()
            // The result only labels the shape of the response; the response body itself is never
            // copied. isEmpty runs before trim, so a response made only of spaces is labelled
            // OTHER RESPONSE.
            if (response.isEmpty()) {
                messageToWrite.append("EMPTY RESPONSE")
            } else if (response.trim().startsWith("{")) {
                messageToWrite.append("JSON OBJECT RESPONSE")
            } else if (response.trim().startsWith("[")) {
                messageToWrite.append("JSON ARRAY RESPONSE")
            } else {
                messageToWrite.append("OTHER RESPONSE")
            }
            // For code-signed apps, or when logs are disabled, the method skips this block and
            // returns just the label, with no header.
            if (!ZOHOCreator.isCodeSignedApp() && !ZOHOCreator.getBuildConfiguration().getDisableWritingLogs()) {
                // Matching URLs never reach the regular log. This branch always returns an empty
                // builder, and only three of the URL kinds are written to their own file.
                if (occurredMethodName != null &&
                    (
                        occurredMethodName.contains(ZCURL.getCreatorServerURL() + "/api/xml/user/") ||
                            occurredMethodName.startsWith("https://creator.zoho.com/api/sampleowner/json/mobile-users-stats/form/Login_Details/record/add/") ||
                            occurredMethodName.startsWith("https://creator.zoho.com/api/mobile/xml/mobile-users-stats/view/Announcement_Report/") ||
                            occurredMethodName.startsWith(ZCURL.getCreatorServerURL() + "/pushnotification.do") ||
                            occurredMethodName.startsWith(ZCURL.getCreatorServerURL() + "/DownloadSpriteImage.do") ||
                            (occurredMethodName.startsWith(ZCURL.getCreatorServerURL() + "/mobileapi/v2/platform/") && occurredMethodName.contains("/isinstalled"))
                        )
                ) {
                    // Each of the three file kinds keeps only its latest entry, because
                    // writeImportantURLAccessedInfoInFile deletes and rewrites its file.
                    if (occurredMethodName.contains(ZCURL.getCreatorServerURL() + "/api/xml/user/")) {
                        messageToWrite.insert(
                            0,
                            "--------------LOG DETAILS---------------\n\n$occurredMethodName\n\n Occurred time $responseObtainedTime \n Status Code:$statusCode \n\n -----OBTAINED RESPONSE----- \n"
                        )
                        writeImportantURLAccessedInfoInFile(messageToWrite.toString(), "userInfoLog.txt")
                    } else if (occurredMethodName.contains(ZCURL.getCreatorServerURL() + "/pushnotification.do") && occurredMethodName.contains("zcaction=install")) {
                        messageToWrite.insert(
                            0,
                            "--------------LOG DETAILS---------------\n\n$occurredMethodName\n\n Occurred time $responseObtainedTime \n Status Code:$statusCode \n\n -----OBTAINED RESPONSE----- \n"
                        )
                        writeImportantURLAccessedInfoInFile(messageToWrite.toString(), "notificationInsIDLog.txt")
                    } else if (occurredMethodName.contains(ZCURL.getCreatorServerURL() + "/pushnotification.do") && occurredMethodName.contains("zcaction=register")) {
                        messageToWrite.insert(
                            0,
                            "--------------LOG DETAILS---------------\n\n$occurredMethodName\n\n Occurred time $responseObtainedTime \n Status Code:$statusCode \n\n -----OBTAINED RESPONSE----- \n"
                        )
                        writeImportantURLAccessedInfoInFile(messageToWrite.toString(), "notificationRegisterLog.txt")
                    }
                    // Important URLs are logged separately, so nothing is returned for the regular log
                    return StringBuilder()
                } else {
                    // For ordinary URLs, only the URL text in the header is shortened: the server
                    // address and the mobileapi/v2 prefix are removed.
                    if (occurredMethodName != null) {
                        try {
                            if (occurredMethodName.contains("${ZCURL.getCreatorServerURL()}/mobileapi/v2/")) {
                                occurredMethodName = occurredMethodName.replace("${ZCURL.getCreatorServerURL()}/mobileapi/v2/", "")
                                try {
                                    // Pattern.quote makes the question mark literal, so only the
                                    // first ? becomes a line break. For example,
                                    // "apps/list?page=1&x=2" becomes "apps/list" with "page=1&x=2"
                                    // on the next line.
                                    occurredMethodName = occurredMethodName.replaceFirst(Pattern.quote("?").toRegex(), "\n")
                                } catch (e: Exception) {
                                    ZOHOCreator.addJAnalyticsNonFatelException("Crash occurred while replacing API url.", e)
                                }
                            }
                        } catch (e: Exception) {
                            ZOHOCreator.addJAnalyticsNonFatelException("Crash occurred while replacing API url.", e)
                        }
                    }
                    try {
                        // Inserting at index 0 puts the header before the response label. If this
                        // insert raises OutOfMemoryError, the error is printed and the label alone
                        // is returned.
                        messageToWrite.insert(
                            0,
                            "--------------LOG DETAILS---------------\n\n$occurredMethodName\n\n Occurred time $responseObtainedTime \n Status Code:$statusCode \n\n -----OBTAINED RESPONSE----- \n"
                        )
                    } catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                    }
                }
            }
            return messageToWrite
        }

        /**
         * Method to write the given string in a new user accessed information file.
         *
         * @param messageToWrite String to write in the file.
         */
        fun writeUserAccessedInfoInFile(messageToWrite: StringBuilder) {
            // Converts the builder once and delegates to the private String overload, which holds
            // all the checks.
            writeUserAccessedInfoInFile(messageToWrite.toString())
        }

        /**
         * Method to write the given string in a new user accessed information file.
         *
         * @param messageToWrite String to write in the file.
         */
        private fun writeUserAccessedInfoInFile(messageToWrite: String) {
            // For code-signed apps, or when the build configuration disables logs, nothing is
            // written.
            if (ZOHOCreator.isCodeSignedApp() || ZOHOCreator.getBuildConfiguration().getDisableWritingLogs()) {
                return
            }
            var pWriter: PrintWriter? = null
            try {
                val ownPrivateDir = ZCFileUtil.getUserPrivateDirectory()
                val userInfoDir = File(ownPrivateDir, "zcUserAccessedInfo")
                if (!userInfoDir.exists()) {
                    // The result of mkdirs is not checked; a failure shows up as an exception from
                    // FileWriter below, which the catch block prints.
                    userInfoDir.mkdirs()
                }

                // Pruning runs before the new file is created. A folder with 20 or more entries
                // therefore loses one old access log and then gains the new one.
                deleteUserAccessedInfoFilesIfLimitCrossed()

                // Each call gets its own file named from the current time in milliseconds, such as
                // zcuseraccesslog_123.txt. The prune and merge code parse that number back from
                // the name to find the oldest file. Two writes in the same millisecond share a
                // name, and the second replaces the first because append is false.
                val responseFile = File(ownPrivateDir, "zcUserAccessedInfo" + File.separator + "zcuseraccesslog_" + System.currentTimeMillis() + ".txt")
                pWriter = PrintWriter(FileWriter(responseFile, false))
                pWriter!!.write(messageToWrite)
                pWriter.close()
            } catch (e1: Exception) {
                e1.printStackTrace()
                if (pWriter != null) {
                    try {
                        pWriter.close()
                    } catch (ex: Exception) {
                    }
                }
            } catch (e1: OutOfMemoryError) {
                // Only this OutOfMemoryError path reports an analytics event; ordinary exceptions
                // are just printed.
                val eventAttributes = HashMap<String, String>(2)
                eventAttributes["Error Occurred Place"] = "Writing Error Logs"
                eventAttributes["Error Message"] = e1.message ?: ""
                eventAttributes["Module"] = "Framework Common - Creator Data"
                ZOHOCreator.addJAnalyticsEvent(12006, eventAttributes)
                e1.printStackTrace()
                if (pWriter != null) {
                    try {
                        pWriter.close()
                    } catch (ex: Exception) {
                    }
                }
            } finally {
                // PrintWriter.close has no effect on a writer that is already closed, so a second
                // close here after the normal close does nothing more.
                if (pWriter != null) {
                    try {
                        pWriter.close()
                    } catch (ex: Exception) {
                    }
                }
            }
        }

        /**
         * Method to append the given string to the payment handling log file.
         *
         * @param messageToWrite String to write in the file.
         */
        fun writePaymentHandlingInfoInFile(messageToWrite: String) {
            // Appends without any code-signed or disable-logs check. The merge copies this file
            // under PAYMENT URL LOGS, and only deletePaymentHandlingInfoFile removes it.
            writeMessageToFile("ZC_Payment_Handling_Log.txt", messageToWrite)
        }

        /**
         * deleteLogMessageFile leaves this file alone, so this is the only method here that
         * removes the payment log.
         */
        fun deletePaymentHandlingInfoFile() {
            try {
                val ownPrivateDir = ZCFileUtil.getUserPrivateDirectory()
                val logFile = File(ownPrivateDir, "ZC_Payment_Handling_Log.txt")
                if (logFile.exists()) {
                    logFile.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Method to write the important url accessed information.
         * @param message Message to write in the file.
         * @param fileNameExtension filename extension to write the message.
         */
        private fun writeImportantURLAccessedInfoInFile(message: String, fileNameExtension: String) {
            // Uses the same code-signed and disable-logs check as the regular access log writer.
            if (ZOHOCreator.isCodeSignedApp() || ZOHOCreator.getBuildConfiguration().getDisableWritingLogs()) {
                return
            }
            val ownPrivateDir = ZCFileUtil.getUserPrivateDirectory()
            var pWriter: PrintWriter? = null
            try {
                val userInfoDir = File(ownPrivateDir, "zcUserAccessedInfo")
                if (!userInfoDir.exists()) {
                    userInfoDir.mkdirs()
                }
                // The given name follows the prefix: "userInfoLog.txt" gives
                // zcimportanturlaccesslog_userInfoLog.txt.
                val fileName = "zcimportanturlaccesslog_$fileNameExtension"
                var userInfoFile = File(ownPrivateDir, "zcUserAccessedInfo" + File.separator + fileName)
                // Deleting the file first and then opening it without append both leave only the
                // newest message per kind. These names do not start with zcuseraccesslog_, so
                // pruning never deletes them, but they still count toward its 20-entry threshold.
                if (userInfoFile.exists()) {
                    userInfoFile.delete()
                    userInfoFile = File(ownPrivateDir, "zcUserAccessedInfo" + File.separator + fileName)
                }
                pWriter = PrintWriter(FileWriter(userInfoFile, false))
                pWriter!!.write(message)
                pWriter.close()
            } catch (e1: Exception) {
                e1.printStackTrace()
                if (pWriter != null) {
                    try {
                        pWriter.close()
                    } catch (ex: Exception) {}
                }
            } catch (e1: OutOfMemoryError) {
                val eventAttributes = HashMap<String, String>(2)
                eventAttributes["Error Occurred Place"] = "Writing Error Logs"
                eventAttributes["Error Message"] = e1.message ?: ""
                eventAttributes["Module"] = "Framework Common - Creator Data"
                ZOHOCreator.addJAnalyticsEvent(12006, eventAttributes)
                e1.printStackTrace()
                if (pWriter != null) {
                    try {
                        pWriter.close()
                    } catch (ex: Exception) {}
                }
            } finally {
                if (pWriter != null) {
                    try {
                        pWriter.close()
                    } catch (ex: Exception) {}
                }
            }
        }

        /**
         * Method to delete the old file if the file count crossed 20.
         */
        private fun deleteUserAccessedInfoFilesIfLimitCrossed() {
            // Deletes at most one file per call: the zcuseraccesslog_ file with the smallest
            // timestamp. It does so only when the folder listing holds 20 or more entries,
            // counting every entry, including important-URL files and Error_Logs.txt.
            try {
                val ownPrivateDir = ZCFileUtil.getUserPrivateDirectory()
                val userInfoDir = File(ownPrivateDir, "zcUserAccessedInfo")
                if (userInfoDir.exists()) {
                    val listFiles = userInfoDir.listFiles()
                    if (listFiles.size >= 20) {
                        var oldestFileCreatedTime = -1L
                        var oldestFile: File? = null
                        for (listFile in listFiles) {
                            if (listFile.isFile) {
                                val fileName = listFile.name
                                if (!fileName.startsWith("Error_Logs") && fileName.startsWith("zcuseraccesslog_")) {
                                    // 16 is the length of the zcuseraccesslog_ prefix, so
                                    // "zcuseraccesslog_123.txt" yields "123". If the middle part
                                    // is not a number, toLong throws; the outer catch then ends
                                    // the scan, and nothing is deleted on that call.
                                    val timeStampString = fileName.substring(16, fileName.indexOf(".txt"))
                                    val longTimeString = timeStampString.toLong()
                                    // -1 means there is no candidate yet. The first access log
                                    // found always becomes the candidate, and a later one replaces
                                    // it only if its timestamp is smaller.
                                    if (longTimeString < oldestFileCreatedTime || oldestFileCreatedTime == -1L) {
                                        oldestFile = listFile
                                        oldestFileCreatedTime = longTimeString
                                    }
                                }
                            }
                        }
                        if (oldestFile != null && oldestFile.exists()) {
                            oldestFile.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Method to delete all the user accessed information files.
         */
        fun deleteAllUserAccessedInfoFiles() {
            // Deletes every plain file in the folder, including Error_Logs.txt and the
            // important-URL files. Subfolders, the folder itself, and files directly in the
            // private directory, such as the crash log, stay.
            try {
                val ownPrivateDir = ZCFileUtil.getUserPrivateDirectory()
                val userInfoDir = File(ownPrivateDir, "zcUserAccessedInfo")
                if (userInfoDir.exists()) {
                    val listFiles = userInfoDir.listFiles()
                    for (listFile in listFiles) {
                        if (listFile.isFile) {
                            listFile.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Method to collect all the user accessed information into one file and get its path.
         *
         * @return Returns file path
         */
        fun getFilePathOfUserAccessedInformations(): String? {
            // Returns the absolute path of Error_Logs.txt inside zcUserAccessedInfo. It returns
            // null when the folder still does not exist, when the file is missing after writing,
            // or when an exception was caught and reported.
            val ownPrivateDir = ZCFileUtil.getUserPrivateDirectory()
            try {
                val userInfoDir = File(ownPrivateDir, "zcUserAccessedInfo")
                if (!userInfoDir.exists()) {
                    userInfoDir.mkdirs()
                }
                if (userInfoDir.exists()) {
                    // Rebuild the file, dropping the oldest access log each time, until it is below 5 MB
                    while (true) {
                        val errorLogFile = File(ownPrivateDir, "zcUserAccessedInfo" + File.separator + "Error_Logs.txt")
                        // The listing is taken before FileWriter creates Error_Logs.txt, so on a
                        // first run that file is not listed. Either way, the prefix filters below
                        // keep it out of its own content.
                        val listFiles: Array<File> = userInfoDir.listFiles()
                        val pWriter = PrintWriter(FileWriter(errorLogFile, false))
                        // The array is reordered in place, so the return value is not needed;
                        // access logs are then appended oldest first.
                        sortFilesByCreatedTime(listFiles)
                        pWriter.append("\n\nApp Package Name: ")
                        pWriter.append(ZOHOCreator.getApplicationPackageName())
                        for (importantURLFile in listFiles) {
                            if (importantURLFile.isFile) {
                                val fileName = importantURLFile.name
                                // Important-URL logs come right after the package name line,
                                // before any access log.
                                if (fileName.startsWith("zcimportanturlaccesslog_")) {
                                    val readMessage = ZOHOCreator.readResponseFromFile(importantURLFile)
                                    pWriter.append("\n\n\n")
                                    pWriter.append(readMessage)
                                }
                            }
                        }
                        var oldestFileCreatedTime = -1L
                        var oldestFile: File? = null
                        for (userInfoFile in listFiles) {
                            if (userInfoFile.isFile) {
                                val fileName = userInfoFile.name
                                if (!fileName.startsWith("Error_Logs") && fileName.startsWith("zcuseraccesslog_")) {
                                    val responseInErrorFile = ZOHOCreator.readResponseFromFile(userInfoFile)
                                    pWriter.append("\n\n\n")
                                    pWriter.append(responseInErrorFile)
                                    // Uses the same timestamp parsing as the prune method. A
                                    // malformed name throws to the outer catch, which reports the
                                    // event and makes the method return null.
                                    val timeStampString = fileName.substring(16, fileName.indexOf(".txt"))
                                    val longTimeString = timeStampString.toLong()
                                    if (longTimeString < oldestFileCreatedTime || oldestFileCreatedTime == -1L) {
                                        oldestFile = userInfoFile
                                        oldestFileCreatedTime = longTimeString
                                    }
                                }
                            }
                        }

                        // This section runs only when getRecordDBHelper returns non-null. An
                        // exception inside it is written into the file instead of stopping the
                        // merge. The offline_action count is always shown; form tables are shown
                        // only when their count is non-zero.
                        pWriter.append("\n\n\n----------OFFLINE FORM DATA ANALYTICS----------\n")
                        val dbHelper = ZOHOCreator.getRecordDBHelper()
                        if (dbHelper != null) {
                            try {
                                val offlineSavedForms = dbHelper.getOfflinedFormsList()
                                pWriter.append("\nOffline Forms Count: ${offlineSavedForms.size}")
                                pWriter.append("\n\n\nTable Name    ----------- No Of Entries in Table\n")
                                val offlineActionTable = "offline_action"
                                val actionTableRowsCount = dbHelper.getRowsCount(offlineActionTable)
                                pWriter.append("\n$offlineActionTable --- $actionTableRowsCount")
                                for (offlineForm in offlineSavedForms) {
                                    // A form name maps to a table name by adding zc_ and replacing
                                    // _split_ with _, so app_split_form becomes zc_app_form.
                                    val tableName = "zc_" + offlineForm.replace("_split_", "_")
                                    val recordRowsCount = dbHelper.getRowsCount(tableName)
                                    if (recordRowsCount != 0) {
                                        pWriter.append("\n$tableName --- $recordRowsCount")
                                    }
                                }
                            } catch (occurredException: Exception) {
                                pWriter.append("\nException Occurred in Offline Analytics: ${occurredException.message}")
                            }
                        }

                        pWriter.append("\n\n\n----------APP INTERNAL DIRECTORY ANALYTICS (Size in KB)----------\n")
                        // The first pass sizes the parent of the private directory with logFile
                        // false, so it lists folders only. The second pass sizes the private
                        // directory with logFile true, adding one line per file.
                        if (ownPrivateDir.exists()) {
                            try {
                                // !! throws when the private directory has no parent; the catch
                                // writes this as an internal storage analysis exception.
                                val privateFilesDir = ownPrivateDir.parentFile!!
                                if (privateFilesDir.exists()) {
                                    val sizeEntries = StringBuffer()
                                    calculateSizeOfDirectory(privateFilesDir, sizeEntries, false)
                                    pWriter.append(sizeEntries)
                                }
                            } catch (occurredException: Exception) {
                                pWriter.append("\nException Occurred in Internal Storage Analysis: ${occurredException.message}")
                            }
                            try {
                                val sizeEntries = StringBuffer()
                                calculateSizeOfDirectory(ownPrivateDir, sizeEntries, true)
                                pWriter.append("\n$sizeEntries")
                            } catch (occurredException: Exception) {
                                pWriter.append("\nException Occurred in Internal Storage Files Dir Analysis: ${occurredException.message}")
                            }
                        }

                        // Each of the five single-file sections follows the same pattern. It
                        // copies the file, writes a placeholder when the file is absent, and
                        // records a read exception in the output instead of failing.
                        pWriter.append("\n\n\n----------------CRASH LOGS-------------------\n")
                        try {
                            val crashFile = File(ownPrivateDir, "ZC_Crash_Log.txt")
                            if (crashFile.exists()) {
                                val crashLog = ZOHOCreator.readResponseFromFile(crashFile)
                                pWriter.append(crashLog)
                            } else {
                                pWriter.append("No Crash Logs")
                            }
                        } catch (occurredException: Exception) {
                            pWriter.append("\nException Occurred while writing Crash Logs: ")
                            pWriter.append(occurredException.message)
                        }

                        pWriter.append("\n\n\n----------------LOG MESSAGES-------------------\n")
                        try {
                            val logMessageFile = File(ownPrivateDir, "ZC_Log_Message.txt")
                            if (logMessageFile.exists()) {
                                val logMessage = ZOHOCreator.readResponseFromFile(logMessageFile)
                                pWriter.append(logMessage)
                            } else {
                                pWriter.append("No Log Messages")
                            }
                        } catch (occurredException: Exception) {
                            pWriter.append("\nException Occurred while writing Log Message: ")
                            pWriter.append(occurredException.message)
                        }

                        pWriter.append("\n\n\n----------------LOGIN ERROR MESSAGES-------------------\n")
                        try {
                            val loginErrorMessageFile = File(ownPrivateDir, "ZC_Login_Error_Message.txt")
                            if (loginErrorMessageFile.exists()) {
                                val loginErrorMessage = ZOHOCreator.readResponseFromFile(loginErrorMessageFile)
                                pWriter.append(loginErrorMessage)
                            } else {
                                pWriter.append("No Login Error Messages")
                            }
                        } catch (occurredException: Exception) {
                            pWriter.append("\nException Occurred while writing Login Error Message: ")
                            pWriter.append(occurredException.message)
                        }

                        pWriter.append("\n\n\n----------------LOGIN ERROR TRACE-------------------\n")
                        try {
                            val loginErrorLogFile = File(ownPrivateDir, "ZC_Login_Error_Trace.txt")
                            if (loginErrorLogFile.exists()) {
                                val loginErrorLog = ZOHOCreator.readResponseFromFile(loginErrorLogFile)
                                pWriter.append(loginErrorLog)
                            } else {
                                pWriter.append("No Login Error Trace")
                            }
                        } catch (occurredException: Exception) {
                            pWriter.append("\nException Occurred while writing Login Error Trace: ")
                            pWriter.append(occurredException.message)
                        }

                        pWriter.append("\n\n\n----------------PAYMENT URL LOGS-------------------\n")
                        try {
                            val paymentLogsFile = File(ownPrivateDir, "ZC_Payment_Handling_Log.txt")
                            if (paymentLogsFile.exists()) {
                                val paymentLogs = ZOHOCreator.readResponseFromFile(paymentLogsFile)
                                pWriter.append(paymentLogs)
                            } else {
                                pWriter.append("No Payment URL Logs")
                            }
                        } catch (occurredException: Exception) {
                            pWriter.append("\nException Occurred while writing Payment URL Logs: ")
                            pWriter.append(occurredException.message)
                        }

                        // The writer is closed before length() is checked, so the size includes
                        // all buffered text.
                        pWriter.close()
                        if (errorLogFile.exists()) {
                            // Both divisions are whole-number Long divisions by 1000, so the test
                            // passes below 5,000,000 bytes. For example, 4,999,999 bytes gives 4
                            // and returns the path, while 5,000,000 bytes gives 5 and starts
                            // another pass.
                            if ((errorLogFile.length() / 1000) / 1000 <  5.0) {
                                return errorLogFile.absolutePath
                            }
                            // The oldest "zcuseraccesslog_" file found in this pass is deleted,
                            // and the loop rebuilds Error_Logs.txt from scratch. Each pass
                            // therefore shrinks the output by one access log. When no access log
                            // is left, the file is returned as it is.
                            if (oldestFile != null && oldestFile.exists()) {
                                oldestFile.delete()
                            } else {
                                return errorLogFile.absolutePath
                            }
                        } else {
                            // Reported with addJAnalyticsEvent because the writer closed without
                            // an exception, yet the file is absent.
                            val eventAttributes = HashMap<String, String>(2)
                            eventAttributes["Error Message"] = "\"Error_Logs\" File Not Found after writing data"
                            eventAttributes["Module"] = "Framework Common - Creator Data"
                            ZOHOCreator.addJAnalyticsEvent(12006, eventAttributes)
                            return null
                        }
                    }
                }
            } catch (e: Exception) {
                // Only Exception is caught, so an OutOfMemoryError raised while reading large logs
                // leaves the method.
                e.printStackTrace()
                val eventAttributes = HashMap<String, String>(2)
                eventAttributes["Error Occurred Place"] = "Creating \"Error_Logs\" File"
                eventAttributes["Error Message"] = e.message ?: ""
                eventAttributes["Module"] = "Framework Common - Creator Data"
                ZOHOCreator.addJAnalyticsEvent(12006, eventAttributes)
            }
            return null
        }

        private fun sortFilesByCreatedTime(userInfoFiles: Array<File>): Array<File> {
            // Compares every pair of positions. A swap happens only when both entries are
            // zcuseraccesslog_ files and the left one has the larger timestamp. Other entries
            // therefore keep their positions, and access logs end up in ascending order within the
            // slots they occupy. A left entry without the prefix ends the inner loop for that
            // slot, and a parse failure skips just that pair.
            for (outerIndex in 0 until userInfoFiles.size - 1) {
                for (innerIndex in outerIndex + 1 until userInfoFiles.size) {
                    try {
                        val leftName = userInfoFiles[outerIndex].name
                        val rightName = userInfoFiles[innerIndex].name
                        if (!leftName.startsWith("zcuseraccesslog_")) {
                            break
                        } else if (rightName.startsWith("zcuseraccesslog_")) {
                            var timeStampString = leftName.substring(16, leftName.indexOf(".txt"))
                            val longTimeLeft = timeStampString.toLong()
                            timeStampString = rightName.substring(16, rightName.indexOf(".txt"))
                            val longTimeRight = timeStampString.toLong()
                            if (longTimeLeft > longTimeRight) {
                                val leftFile = userInfoFiles[outerIndex]
                                val rightFile = userInfoFiles[innerIndex]
                                userInfoFiles[outerIndex] = rightFile
                                userInfoFiles[innerIndex] = leftFile
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
            }
            return userInfoFiles
        }

        /**
         * Calculates Size of Directory
         */
        private fun calculateSizeOfDirectory(fileOrDir: File, sizeEntries: StringBuffer, logFile: Boolean): Long {
            // Works recursively and returns the total bytes under fileOrDir. A directory's line is
            // appended after its children's lines, so deeper paths come first. Sizes are shown in
            // whole KB by integer division, so 1,536 bytes shows as 1. Directory lines are written
            // whatever logFile says.
            var size: Long = 0
            if (fileOrDir.isDirectory) {
                for (child in fileOrDir.listFiles()) size += calculateSizeOfDirectory(child, sizeEntries, logFile)
                sizeEntries.append("\n${fileOrDir.absolutePath}, Size:${size / 1024}")
            } else {
                if (logFile) {
                    sizeEntries.append("\n${fileOrDir.absolutePath}, Size:${fileOrDir.length() / 1024}")
                }
                size += fileOrDir.length()
            }
            return size
        }

        /**
         * Method to write the log message on particular file with timestamp.
         *
         * @param occurredPlace Places where the message occurred.
         * @param message Message to write in the file.
         */
        fun writeLogMessage(occurredPlace: String, message: String) {
            // For code-signed apps, or when logs are disabled, nothing is written. Otherwise one
            // timestamped entry is appended to ZC_Log_Message.txt.
            if (ZOHOCreator.isCodeSignedApp() || ZOHOCreator.getBuildConfiguration().getDisableWritingLogs()) {
                return
            }
            writeMessageToFile("ZC_Log_Message.txt", getMessageWithTimeStamp(occurredPlace, message))
        }

        /**
         * Method to write the given string in the particular file.
         *
         * @param fileName Name of the file to write message.
         * @param messageToWrite String to write in the file.
         */
        private fun writeMessageToFile(fileName: String, messageToWrite: String) {
            // Shared appender for the log-message and payment files. It creates the file when
            // missing, returns silently if createNewFile fails, and appends otherwise. An
            // IOException is printed and reported, and the writer is closed only on the success
            // path.
            try {
                val ownPrivateDir = ZCFileUtil.getUserPrivateDirectory()
                val targetFile = File(ownPrivateDir, fileName)
                if (!targetFile.exists()) {
                    if (!targetFile.createNewFile()) {
                        return
                    }
                }

                val pWriter = PrintWriter(FileWriter(targetFile, true))
                pWriter.write(messageToWrite)
                pWriter.close()
            } catch (e: IOException) {
                e.printStackTrace()
                val eventAttributes = HashMap<String, String>(2)
                eventAttributes["Error Occurred Place"] = "Writing Log Message"
                eventAttributes["Error Message"] = e.message ?: ""
                eventAttributes["Module"] = "Framework Common - Creator Data"
                ZOHOCreator.addJAnalyticsEvent(12006, eventAttributes)
            }
        }

        private fun getMessageWithTimeStamp(occurredPlace: String, messageToWrite: String): String {
            // Date.toString uses the device's default time zone. Each entry ends with three
            // newlines, so entries read back as blocks separated by blank lines, for example
            // "Time: <date>\tPlace: Sync\tMessage: done".
            val timeStamp = Date().toString()
            return "Time: $timeStamp\tPlace: $occurredPlace\tMessage: $messageToWrite\n\n\n"
        }

        /**
         * Method to delete the log message, login error and crash log files.
         */
        fun deleteLogMessageFile() {
            // Removes the four single files the merge copies under the crash, log message and
            // login error headings. It leaves the payment log and the zcUserAccessedInfo folder
            // alone. Unlike the other delete methods, this one catches no exception.
            val privateDir = ZCFileUtil.getUserPrivateDirectory()
            val logMessageFile = File(privateDir, "ZC_Log_Message.txt")
            if (logMessageFile.exists()) {
                logMessageFile.delete()
            }
            val loginErrorMessageFile = File(privateDir, "ZC_Login_Error_Message.txt")
            if (loginErrorMessageFile.exists()) {
                loginErrorMessageFile.delete()
            }
            val crashLogFile = File(privateDir, "ZC_Crash_Log.txt")
            if (crashLogFile.exists()) {
                crashLogFile.delete()
            }
            val loginErrorLogFile = File(privateDir, "ZC_Login_Error_Trace.txt")
            if (loginErrorLogFile.exists()) {
                loginErrorLogFile.delete()
            }
        }
    }
}
