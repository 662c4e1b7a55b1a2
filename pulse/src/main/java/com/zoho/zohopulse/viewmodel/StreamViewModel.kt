/*
 * Extension helpers that build the intents and fragment used to act on a stream post: adding a
 * task, editing a post, listing users who reacted, and sharing or moving a post. Edit and share
 * both serialize the model to JSON and reformat it through FeedResponseParser before passing it on
 * as the "selectedObj" string, so the receiving screens get the same formatted shape. Results
 * return through the supplied launcher, or the fragment is handed to the given callback.
 */
package com.zoho.zohopulse.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.apiUtils.FeedResponseParser
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.commonUtils.isNotNullorEmpty
import com.zoho.zohopulse.fragment.SharePostFragment
import com.zoho.zohopulse.main.NewPollActivity
import com.zoho.zohopulse.main.ReactionLikedListActivity
import com.zoho.zohopulse.main.StatusActivity
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel
import com.zoho.zohopulse.main.tasks.ConnectSingleTaskActivity
import com.zoho.zohopulse.socialcampaign.CreateSocialCampaign

/**
 * Starts the task screen in create mode, tied to this stream's URL and id. The result returns to
 * the caller's launcher.
 */
fun Activity.launchAddTaskActivity(
    activityResultLauncher: ActivityResultLauncher<Intent>,
    streamUrl: String,
    streamId: String
) {
    val intent = Intent(this, ConnectSingleTaskActivity::class.java)
    intent.putExtra("streamBaseUrl", streamUrl)
    intent.putExtra("streamBaseId", streamId)
    intent.putExtra("createMode", true)
    activityResultLauncher.launch(intent)
}

fun Activity.launchActivityForEditPost(
    activityResultLauncher: ActivityResultLauncher<Intent>,
    editableContent: ConnectSingleStreamModel.EditableContent
) {
    val selectedObject = UtilityFunctions.toJSONObject(editableContent)
    val formattedObj = FeedResponseParser().loadData(
        true,
        editableContent.type,
        selectedObject,
        null,
        1
    )
    val actionType: String
    // The lower-cased type picks the action string. Status and shared both map to Update_Status,
    // while other types such as campaign get an empty string, which later keeps the activity_type
    // extra out.
    when (editableContent.type?.lowercase()) {
        "status" -> {
            actionType = "Update_Status"
        }
        "shared" -> {
            actionType = "Update_Status"
        }
        "announcement" -> {
            actionType = "updateAnnouncement"
        }
        "question" -> {
            actionType = "updateQuestion"
        }
        "idea" -> {
            actionType = "updateIDEA"
        }
        "poll" -> {
            actionType = "Update_poll"
        }
        else -> {
            actionType = ""
        }
    }
    // The screen is chosen apart from the action string. Poll opens the poll editor and campaign
    // opens the social campaign screen. Every other type, including a null type, opens the status
    // editor.
    val intent = if (editableContent.type.equals(
            "poll",
            true
        )
    ) Intent(this, NewPollActivity::class.java) else if (editableContent.type.equals(
            "campaign",
            true
        )
    ) Intent(
        this,
        CreateSocialCampaign::class.java
    ) else Intent(this, StatusActivity::class.java)
    intent.putExtra("UPDATE", true)
    intent.putExtra("selectedObj", formattedObj.toString())
    if (actionType.isNotNullorEmpty()) {
        intent.putExtra("activity_type", actionType)
    }
    intent.putExtra("partitionId", editableContent.partition?.id)
    intent.putExtra("partitionName", editableContent.partition?.name)
    intent.putExtra("id", editableContent.id)
    // The same post id fills both the id and streamId extras.
    intent.putExtra("streamId", editableContent.id)
    // isSharedType is true only for a shared post, compared case-insensitively.
    intent.putExtra("isSharedType", editableContent.type.equals("shared", true))
    activityResultLauncher.launch(intent)
}

/**
 * Builds, but does not start, the intent for the screen listing members who reacted to the stream.
 */
fun Context.getStreamReactionUsersListIntent(streamId: String) : Intent
{
    val intent = Intent(this, ReactionLikedListActivity::class.java)
    intent.putExtra("streamId", streamId)
    intent.putExtra("action_type", "streamLikedMembers")
    return intent
}


/**
 * Puts the formatted post and the canMove flag into a SharePostFragment's arguments. It hands the
 * fragment to openFragment as the first argument with a null dialog, leaving the caller to decide
 * how to show it.
 */
fun ConnectSingleStreamModel.shareOrMovePost(canMove: Boolean, openFragment: (Fragment?,DialogFragment?) -> Unit) {
    val bundle = Bundle()
    bundle.putBoolean("canMove",canMove)
    val selectedObject = UtilityFunctions.toJSONObject(this)
    val formattedObj = FeedResponseParser().loadData(true, type, selectedObject, null, 1)
    bundle.putString("selectedObj", formattedObj.toString())
    val shareFragment : Fragment = SharePostFragment()
    shareFragment.arguments = bundle
    openFragment.invoke(shareFragment,null)
}
