/*
 * Decodes a binary data channel message from a ByteBuffer into a holder of nullable fields. The
 * extension reads from the buffer's current position and advances it. Because @Synchronized is on
 * a top-level function, all calls share one lock and run one at a time.
 */
package com.zoho.rtcp_core.rtcp

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer

/**
 * Every field stays null when the buffer is null, and the ids and payloads also stay null when
 * their length is zero or negative.
 */
class DataChannelDataType{
    var packetType:Byte? = null
    var conferenceId:String? = null
    var mType:Int? = null
    var processId:String? = null
    var userId:String? = null
    var syncData:String? = null
    var binaryData:String? = null

}

/**
 * Reads a data channel message: type (int), packet type (byte), then short-length-prefixed
 * conference, process and user ids, followed by int lengths for sync and binary data and their bytes.
 * Nothing after the packet type is read when the conference id is empty.
 */
@Synchronized
fun ByteBuffer?.toDataChannelDataType() : DataChannelDataType{

    val dataChannelDataType =  DataChannelDataType()

    // A null buffer returns the empty holder instead of throwing.
    this?.let {

        dataChannelDataType.mType = it.int
        dataChannelDataType.packetType = it.get()

        val conferenceIdLength = it.short
        // A zero or negative conference id length ends decoding there, leaving the process, user,
        // sync and binary fields null.
        if(conferenceIdLength > 0){

            val conferenceByteArray = ByteArray(conferenceIdLength.toInt())
            // The id reads have no explicit remaining check, so a length longer than the bytes
            // left makes get throw BufferUnderflowException.
            it.get(conferenceByteArray)
            dataChannelDataType.conferenceId = String(conferenceByteArray, Charsets.UTF_8)

            val processIdLength = it.short
            if(processIdLength > 0){
                val processIdMessage = ByteArray(processIdLength.toInt())
                it.get(processIdMessage)
                dataChannelDataType.processId = String(processIdMessage, Charsets.UTF_8)
            }

            val userIdLength = it.short
            if(userIdLength > 0){
                val userIdMessage = ByteArray(userIdLength.toInt())
                it.get(userIdMessage)
                dataChannelDataType.userId = String(userIdMessage, Charsets.UTF_8)
            }

            // Both lengths come before both payloads, so the layout is syncLen, binLen, syncBytes,
            // binBytes.
            val syncDataLength = it.int
            val binaryDataLength = it.int


            if(syncDataLength > 0){
                // The check runs before allocating, so a length of 10 with 6 bytes left throws
                // without creating the 10-byte array.
                if(syncDataLength > it.remaining()){
                    throw BufferUnderflowException()
                }
                val syncDataByteArray = ByteArray(syncDataLength)
                it.get(syncDataByteArray)
                dataChannelDataType.syncData = String(syncDataByteArray, Charsets.UTF_8)
            }
            if(binaryDataLength > 0){
                if(binaryDataLength > it.remaining()){
                    throw BufferUnderflowException()
                }
                val binaryDataByteArray = ByteArray(binaryDataLength)
                it.get(binaryDataByteArray)
                dataChannelDataType.binaryData = String(binaryDataByteArray, Charsets.UTF_8)
            }
        }



    }

    return dataChannelDataType
}
