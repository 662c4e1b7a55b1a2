/*
 * Builds its two text views in code and stays hidden until a view model is attached. setViewModel
 * stores the model, fills the bar once, then observes two notifiers: a successful demo-user fetch
 * opens the picker, and a user change refills the bar. Tapping the user name only starts the
 * fetch, so the picker appears once the fetch notifier reports success.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel

/**
 * The bar of an application opened in its development or stage environment: the environment and
 * the demo user the app is seen as. Tapping the user lists the environment's demo users; choosing
 * one switches to it (ZCAppViewModel.changeUser), and the screens reload.
 */
class EnvironmentConfigureLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val environmentTextView = ZCCustomTextView(context)
    private val userNameTextView = ZCCustomTextView(context)
    private var viewModel: ZCAppViewModel? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = ZCBaseUtil.dp2px(8, context)
        setPadding(padding * 2, padding, padding * 2, padding)
        // ARGB literals; toInt keeps the bit pattern, giving an opaque colour.
        setBackgroundColor(0xFFFFF3E0.toInt())
        environmentTextView.setTextColor(0xFF5D4037.toInt())
        userNameTextView.setTextColor(0xFF1565C0.toInt())
        userNameTextView.gravity = Gravity.END
        // Width 0 with weight 1 lets the environment name take all the room the user name leaves.
        addView(environmentTextView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(userNameTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        visibility = View.GONE
    }

    fun getUserNameTextView(): View = userNameTextView

    fun setViewModel(owner: LifecycleOwner, appViewModel: ZCAppViewModel) {
        viewModel = appViewModel
        refresh()
        // Observers follow the owner's lifecycle; a fetch that is still loading or has failed
        // opens nothing.
        appViewModel.demoUserListFetchNotifier.observe(owner) { resource ->
            if (resource.status == ResourceStatus.SUCCESS) {
                showDemoUsers()
            }
        }
        appViewModel.demoUserChangeRefreshNotifier.observe(owner) { refresh() }
        userNameTextView.setOnClickListener { appViewModel.fetchDemoUserList() }
    }

    private fun refresh() {
        val zcApp = viewModel?.zcApp ?: return
        val environment = zcApp.currentEnvironment
        // Shown only outside PRODUCTION, and a null environment hides it too; the texts are set
        // either way.
        visibility = if (environment == null || environment == ZCEnvironment.PRODUCTION) View.GONE else View.VISIBLE
        environmentTextView.text = ZCBaseUtilKt.getEnvironmentDisplayName(context, environment)
        userNameTextView.text = zcApp.currentDemoUser?.name ?: context.getString(R.string.ui_label_demouser_none)
    }

    private fun showDemoUsers() {
        val appViewModel = viewModel ?: return
        val zcApp = appViewModel.zcApp
        // No user list stored for the current environment means no dialog.
        val users = zcApp.envdemoUsersListMap[zcApp.currentEnvironment] ?: return
        val names = users.map { it.name }.toTypedArray<CharSequence>()
        // -1 when no user is set or the current one is not in the list, which leaves no item
        // checked.
        val selected = users.indexOfFirst { it.id == zcApp.currentDemoUser?.id }
        AlertDialog.Builder(context)
            .setTitle(R.string.ui_label_demousers)
            .setSingleChoiceItems(names, selected) { dialog, which ->
                dialog.dismiss()
                appViewModel.changeUser(users[which])
            }
            .show()
    }
}
