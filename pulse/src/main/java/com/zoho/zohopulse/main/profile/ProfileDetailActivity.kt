/*
 * Shows one member's profile, identified by the "user_id" extra, and offers to list their badges,
 * award a badge or report them. When the "name" extra is missing, the name is fetched by searching
 * the network's member list. Awardable badges load once in `onCreate` and become one button each.
 * Every button hands `userId` and `userName` to the next screen or sheet, so both fields must be
 * set before any button is tapped.
 */
package com.zoho.zohopulse.main.profile

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.constants.StringConstants
import com.zoho.zohopulse.gamification.MemberBadgesActivity
import com.zoho.zohopulse.gamification.MemberBadgesModel
import com.zoho.zohopulse.gamification.giveReward.RewardUserBottomSheetDialog
import com.zoho.zohopulse.reportPostAndUser.ui.ReportUserEntityBottomSheetDialog
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.MembersParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A member's profile (extras "user_id", "name", "activity_type"): their badges, the badges one
 * can award them, and reporting them.
 */
class ProfileDetailActivity : ParentActivity() {
    /**
     * Holds an empty string rather than failing when the "user_id" extra is absent.
     */
    lateinit var userId: String
    /**
     * Only this activity changes it: once from the intent and once more if the member lookup runs.
     */
    var userName: String? = null
        private set
    /**
     * A getter, so each use builds a fresh service from the shared Retrofit instance.
     */
    private val api get() = APIClient.getRetrofit().create(ApiInterface::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_profile_detail, parentContainer, true)
        userId = intent.getStringExtra("user_id").orEmpty()
        userName = intent.getStringExtra("name")
        // Runs before the lookup so the name from the intent, or an empty label, appears at once.
        showName()
        // The lookup runs only when the intent carries no name or an empty one.
        if (userName.isNullOrEmpty()) loadName()
        findViewById<Button>(R.id.profile_badges).setOnClickListener {
            startActivity(Intent(this, MemberBadgesActivity::class.java).putExtra("memberId", userId).putExtra("name", userName))
        }
        findViewById<Button>(R.id.profile_report).setOnClickListener {
            ReportUserEntityBottomSheetDialog.newInstance().apply {
                arguments = bundleOf("itemId" to userId, "type" to StringConstants.ReportEntityType.USERS.entityName)
            }.show(supportFragmentManager, "report_user")
        }
        loadAwardableBadges()
    }

    private fun showName() {
        findViewById<TextView>(R.id.profile_name).text = userName.orEmpty()
    }

    private fun loadName() {
        api.members(AppController.getInstance().currentScopeId).enqueue(object : Callback<MembersParser> {
            override fun onResponse(call: Call<MembersParser>, response: Response<MembersParser>) {
                // The first member whose `id` or `zuid` equals `userId` wins. If none matches, or
                // the body is missing, `userName` becomes null and `showName` shows an empty
                // label.
                userName = response.body()?.members?.userDetails?.firstOrNull { it.id == userId || it.zuid == userId }?.name
                showName()
            }

            override fun onFailure(call: Call<MembersParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    /** One button per badge of the network; tapping one opens the award sheet for it. */
    private fun loadAwardableBadges() {
        val container = findViewById<LinearLayout>(R.id.profile_award_badges)
        api.rewardableBadges(AppController.getInstance().currentScopeId).enqueue(object : Callback<MemberBadgesModel> {
            override fun onResponse(call: Call<MemberBadgesModel>, response: Response<MemberBadgesModel>) {
                // Null entries are dropped. Each remaining badge adds one button to the end of the
                // container; if the response has no badges, the container is left unchanged.
                response.body()?.memberBadges?.badges.orEmpty().filterNotNull().forEach { badge ->
                    container.addView(Button(this@ProfileDetailActivity).apply {
                        text = getString(R.string.award_badge, badge.badgeName)
                        setOnClickListener { openAwardSheet(badge.id.orEmpty(), badge.badgeName.orEmpty()) }
                    })
                }
            }

            override fun onFailure(call: Call<MemberBadgesModel>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    /**
     * `userName` may still be null here if the lookup has not finished or found nothing; it is
     * passed on as is.
     */
    fun openAwardSheet(badgeId: String, badgeName: String) {
        RewardUserBottomSheetDialog.newInstance().apply {
            arguments = bundleOf("name" to userName, "userId" to userId, "badgeName" to badgeName, "badgeId" to badgeId)
        }.show(supportFragmentManager, "reward_user")
    }
}
