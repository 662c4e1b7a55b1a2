/*
 * Maps post actions to icon drawables and label strings, and reaction names and indices to color
 * and string resource ids. Each function is a standalone lookup, and none of them holds state or
 * calls another. streamActionIcons and getActionString are parallel tables keyed by StreamAction,
 * so a new action needs an entry in both. A reaction index goes through getReactionType to a name,
 * and that name is then passed to getColorCode or getResourceIdForReaction. Except
 * getActionString, which resolves its text through the receiver Context, every lookup returns a
 * raw resource id.
 */
package com.zoho.zohopulse.commonUtils

import android.content.Context

import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.viewmodel.StreamAction

import java.util.Locale

/**
 * Several actions share one icon, and lookups for actions missing from this map return null.
 */
val streamActionIcons: HashMap<StreamAction, Int> = hashMapOf(
    StreamAction.SHARE to R.drawable.ic_share_lis,
    StreamAction.EDIT to R.drawable.edit,
    StreamAction.DELETE to R.drawable.delete,
    StreamAction.MOVE to R.drawable.ic_move_task_post,
    StreamAction.ADD_TASK to R.drawable.ic_add_task_actionsheet,
    StreamAction.FOLLOW to R.drawable.ic_follow_post_task,
    StreamAction.UNFOLLOW to R.drawable.ic_unfollow_post_task,
    StreamAction.BOOKMARK to R.drawable.ic_add_bookmarkpost,
    StreamAction.REMOVE_BOOKMARK to R.drawable.ic_remove_bookmarkpost,
    StreamAction.TURN_ON_NOTIFICATIONS to R.drawable.ic_turnoffnotification,
    StreamAction.TURN_OFF_NOTIFICATIONS to R.drawable.ic_turnoffnotification,
    StreamAction.ENABLE_COMMENT to R.drawable.lock_open_right,
    StreamAction.DISABLE_COMMENT to R.drawable.ic_disablepost,
    StreamAction.ENABLE_POLL to R.drawable.ic_disable_poll,
    StreamAction.DISABLE_POLL to R.drawable.ic_disable_poll,
    StreamAction.ENABLE_ANONYMOUS_COMMENT to R.drawable.ic_anonymous,
    StreamAction.DISABLE_ANONYMOUS_COMMENT to R.drawable.ic_anonymous,
    StreamAction.COPY_URL to R.drawable.ic_link,
    StreamAction.COPY_POST to R.drawable.ic_copy,
    StreamAction.REPORT to R.drawable.ic_report_post,
    StreamAction.READ_LATER to R.drawable.ic_readlater,
    StreamAction.REMOVE_READ_LATER to R.drawable.ic_readlater,
    StreamAction.MANDATORY_READ to R.drawable.ic_mandatory_read_lg,
    StreamAction.POST_NOW to R.drawable.ic_postnow,
    StreamAction.REMINDER_READ_LATER to R.drawable.ic_schedule_post,
    StreamAction.RESCHEDULE_POST to R.drawable.ic_schedule_post,
)

/**
 * Actions not named below fall into the empty else branch and return null.
 */
fun Context.getActionString(action: StreamAction): String? {
    val context = this
    // Starting at null is what gives unmatched actions their null result, because no branch
    // assigns a fallback.
    var actionString: String? = null
    // Each branch resolves its label through the receiver Context's getString. Of the actions
    // keyed in streamActionIcons, only REMINDER_READ_LATER has no branch here, so it gets an icon
    // but a null label.
    when(action) {
        StreamAction.SHARE -> {
            actionString = context.getString(R.string.share)
        }
        StreamAction.EDIT -> {
            actionString = context.getString(R.string.edit_post)
        }
        StreamAction.DELETE -> {
            actionString = context.getString(R.string.delete)
        }
        StreamAction.COPY_POST -> {
            actionString = context.getString(R.string.copy_text)
        }
        StreamAction.COPY_URL -> {
            actionString = context.getString(R.string.copy_post_link)
        }
        StreamAction.REPORT -> {
            actionString = context.getString(R.string.report_post)
        }
        StreamAction.ENABLE_ANONYMOUS_COMMENT -> {
            actionString = context.getString(R.string.enable_anonymous_comment)
        }
        StreamAction.DISABLE_ANONYMOUS_COMMENT -> {
            actionString = context.getString(R.string.disable_anonymous_comment)
        }
        StreamAction.ENABLE_COMMENT -> {
            actionString = context.getString(R.string.enable_comments)
        }
        StreamAction.DISABLE_COMMENT -> {
            actionString = context.getString(R.string.disable_comments)
        }
        StreamAction.ENABLE_POLL -> {
            actionString = context.getString(R.string.enable_poll)
        }
        StreamAction.DISABLE_POLL -> {
            actionString = context.getString(R.string.disable_poll)
        }
        StreamAction.ADD_TASK -> {
            actionString = context.getString(R.string.add_task)
        }
        StreamAction.TURN_OFF_NOTIFICATIONS -> {
            actionString = context.getString(R.string.turn_off_notification)
        }
        StreamAction.TURN_ON_NOTIFICATIONS -> {
            actionString = context.getString(R.string.turn_on_notification)
        }
        StreamAction.FOLLOW -> {
            actionString = context.getString(R.string.follow_post)
        }
        StreamAction.UNFOLLOW -> {
            actionString = context.getString(R.string.unfollow_post)
        }
        StreamAction.BOOKMARK -> {
            actionString = context.getString(R.string.bookmark_post)
        }
        StreamAction.REMOVE_BOOKMARK -> {
            actionString = context.getString(R.string.remove_bookmark)
        }
        StreamAction.READ_LATER -> {
            actionString = context.getString(R.string.read_later)
        }
        StreamAction.REMOVE_READ_LATER -> {
            actionString = context.getString(R.string.remove_from_read_later)
        }
        StreamAction.MOVE -> {
            actionString = context.getString(R.string.move_post)
        }
        StreamAction.MANDATORY_READ -> {
            actionString = context.getString(R.string.manage_mandatory_read)
        }
        // The icon table gives RESCHEDULE_POST and REMINDER_READ_LATER the same drawable, but only
        // RESCHEDULE_POST gets a label from this function.
        StreamAction.RESCHEDULE_POST -> {
            actionString = context.getString(R.string.re_schedule)
        }
        StreamAction.POST_NOW -> {
            actionString = context.getString(R.string.post_now)
        }
        else -> {}
    }
    // Callers building a menu must handle the null result, or an action such as
    // REMINDER_READ_LATER would show an icon with no text.
    return actionString
}

/**
 * This returns a color resource id, not a resolved color, so resolve it through a Context before
 * use. Empty and unknown names get the dislike color. SAD and WOW share one color.
 */
fun String.getColorCode():Int {
    // The upper-casing makes this lookup case-insensitive, so "love", "Love" and "LOVE" all give
    // love_reaction.
    return if (StringUtils.isEmpty(this)) {
        R.color.dislike_reaction
    } else when (this.uppercase(Locale.getDefault())) {
        "SAD", "WOW" -> R.color.wow_reaction

        "HAHA" -> R.color.haha_reaction

        "LIKE" -> R.color.like_reaction

        "LOVE" -> R.color.love_reaction

        "ANGRY" -> R.color.angry_reaction

        else -> R.color.dislike_reaction

    }
}

/**
 * Unlike getColorCode, this match is case-sensitive. Anything unmatched falls back to the like
 * string, including LIKE itself, UPVOTE, DOWNVOTE and lowercase names.
 */
fun String.getResourceIdForReaction(): Int {
    // Names must already be upper case to match. For example, getReactionType(1) gives "LOVE",
    // which maps to R.string.love, while "love" reaches the else branch.
    return when(this) {
        "DISLIKE" -> R.string.dislike

        "SAD" -> R.string.sad

        "WOW" -> R.string.wow

        "HAHA" -> R.string.haha

        "LOVE" -> R.string.love

        "ANGRY" -> R.string.angry
        else -> {
            // DISLIKE, SAD, WOW, HAHA, LOVE and ANGRY each get their own string; every other value
            // ends here.
            R.string.like
        }
    }
}

/**
 * This maps a reaction index from 0 to 8 to its name, and any other key gives LIKE. Keys 7 and 8
 * yield UPVOTE and DOWNVOTE, which getResourceIdForReaction labels as like.
 */
fun getReactionType(key: Int): String {
    var value: String
    // Assigning LIKE before the when lets the when skip an else branch, because unmatched keys
    // such as -1 or 9 leave this default in place.
    value = "LIKE"
    when (key) {
        // Key 0 only reassigns the same default, so removing this branch would not change any
        // result.
        0 -> value = "LIKE"
        1 -> value = "LOVE"
        2 -> value = "HAHA"
        3 -> value = "WOW"
        4 -> value = "SAD"
        5 -> value = "ANGRY"
        6 -> value = "DISLIKE"
        7 -> value = "UPVOTE"
        // Tracing key 7 gives "UPVOTE". getColorCode sends that to the else branch and returns
        // dislike_reaction, while getResourceIdForReaction also falls through and returns
        // R.string.like.
        8 -> value = "DOWNVOTE"
    }
    // The result always comes from a fixed set of nine names and is never empty, so getColorCode
    // never takes its empty-string branch for these values.
    return value
}
