/*
 * Hosts a UserTimeLogListFragment for one task and passes its totals back to the calling screen.
 * onCreate inflates the layout into the parent container, registers the result listener and adds
 * the fragment. When the fragment posts a result under the TimeLog key, the listener stores the
 * two formatted totals, returns them with the caller's position under result code 122, and
 * finishes. Back and home presses let the fragment handle back first.
 */
package com.zoho.zohopulse.main.tasks.timelog

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.LoggerUtil
import com.zoho.zohopulse.commonUtils.StringUtils
import com.zoho.zohopulse.databinding.ActivityUserTimeLogBinding
import com.zoho.zohopulse.main.tasks.timelog.data.UserTimesheetModel
import com.zoho.zohopulse.main.tasks.timelog.ui.UserTimeLogListFragment

class UserTimeLogActivity : ParentActivity(){
    lateinit var binding : ActivityUserTimeLogBinding
    /**
     * This value persists between results, so a result that lacks this key still returns the last
     * value received.
     */
    private var overallUserFormattedTimeSheet: String?=null
    private var overallFormattedTimeSheet: String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_user_time_log, parentContainer,true)
        // Runs on every onCreate, including recreation, so a restored fragment's results still
        // reach a listener.
        setListener()
        // A non-null savedInstanceState means the fragment manager restores the fragment itself,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null && intent != null && intent.hasExtra("taskId") && intent.hasExtra("timeSheetModel")) {
            val taskId = intent.getStringExtra("taskId")
            val timeSheetModel = intent.getParcelableExtra<Parcelable>("timeSheetModel") as UserTimesheetModel?
            val userTimeLogListFragment = UserTimeLogListFragment.newInstance(taskId!!, timeSheetModel!!)
            val fragBuild = this.supportFragmentManager.beginTransaction()
            fragBuild.add(binding.userTimeLogFragment.id, userTimeLogListFragment)
                .addToBackStack(null)
                .commit()
        }
    }
    fun setListener(){
        supportFragmentManager.setFragmentResultListener(timeLog, this) { requestKey, bundle ->
            LoggerUtil.largeLogger("frag_listener_chk", "$requestKey---${bundle.containsKey("overallUserFormattedTimeSheet")}")
            if (requestKey == timeLog) {
                if (bundle.containsKey("overallUserFormattedTimeSheet")) {
                    overallUserFormattedTimeSheet=bundle.getString("overallUserFormattedTimeSheet")
                }
                if (bundle.containsKey("overallFormattedTimeSheet")) {
                    overallFormattedTimeSheet=bundle.getString("overallFormattedTimeSheet")
                }
                LoggerUtil.largeLogger("overallFormattedTimeSheet", "=$overallFormattedTimeSheet---overallUserFormattedTimeSheet=$overallUserFormattedTimeSheet---")
                val intent = Intent()
                // The caller's position is echoed back unchanged, and only when it was supplied;
                // -1 is just the read default.
                if (getIntent().hasExtra("position")) {
                    intent.putExtra("position", getIntent().getIntExtra("position", -1))
                }
                // Null or empty totals are left out rather than sent as empty strings.
                if (!StringUtils.isEmpty(overallUserFormattedTimeSheet)) {
                    intent.putExtra("overallUserFormattedTimeSheet", overallUserFormattedTimeSheet)
                }
                if (!StringUtils.isEmpty(overallFormattedTimeSheet)) {
                    intent.putExtra("overallFormattedTimeSheet", overallFormattedTimeSheet)
                }

                // The caller must check for result code 122, and each received result also closes
                // this screen.
                setResult(122, intent)
                finish()
            }
        }
    }
    override fun onBackPressed() {
        // Only when this screen was started for a result and the list fragment is showing, the
        // fragment is notified, removed, and the back stack is popped before default back
        // handling.
        if (callingActivity != null && (supportFragmentManager.findFragmentById(binding.userTimeLogFragment.id) is UserTimeLogListFragment) ){
            (supportFragmentManager.findFragmentById(binding.userTimeLogFragment.id) as UserTimeLogListFragment).onBackPressed()
            supportFragmentManager.beginTransaction().remove((supportFragmentManager.findFragmentById(binding.userTimeLogFragment.id) as UserTimeLogListFragment)).commit()
            supportFragmentManager.popBackStack()
            LoggerUtil.largeLogger("pos_in_task_log", "${getIntent().getIntExtra("position", -1)}---")
        }
        super.onBackPressed()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // Home goes to the fragment's onBackPressed when the fragment is showing, and
            // otherwise to this activity's onBackPressed.
            android.R.id.home -> if (supportFragmentManager.findFragmentById(binding.userTimeLogFragment.id) is UserTimeLogListFragment) {
                (supportFragmentManager.findFragmentById(binding.userTimeLogFragment.id) as UserTimeLogListFragment).onBackPressed()
            }
            else{
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    companion object {
        val timeLog = "TimeLog"
    }
}
