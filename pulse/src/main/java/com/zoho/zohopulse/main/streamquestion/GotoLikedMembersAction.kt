/*
 * Wraps the activity's liked-members navigation in a no-argument function object usable as a
 * callback.
 */
package com.zoho.zohopulse.main.streamquestion

class GotoLikedMembersAction(private val activity: StreamQuestionActivity) : () -> Unit {
	override fun invoke() {
		gotoLikedMembers()
	}

	private fun gotoLikedMembers() {
		activity.gotoLikedMembersList()
	}
}
