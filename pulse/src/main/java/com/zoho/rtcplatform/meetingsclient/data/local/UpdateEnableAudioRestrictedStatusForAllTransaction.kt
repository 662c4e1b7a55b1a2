/*
 * Applies one enableAudioRestricted flag across a conference through a single
 * updateEnableAudioRestrictedStatusForAll call, handing the query the excludedUserIds list as
 * well; runs as a SQLDelight transaction body.
 */
package com.zoho.rtcplatform.meetingsclient.data.local

import com.squareup.sqldelight.TransactionWithoutReturn

internal class UpdateEnableAudioRestrictedStatusForAllTransaction(
    private val source: MeetingsLocalDataSource,
    private val enableAudioRestricted: Boolean,
    private val conferenceId: String,
    private val excludedUserIds: List<String>,
) :
    (TransactionWithoutReturn) -> Unit {

    override fun invoke(transaction: TransactionWithoutReturn) {
        source.dbQuery.updateEnableAudioRestrictedStatusForAll(
            enableAudioRestricted,
            conferenceId,
            excludedUserIds
        )
    }
}
