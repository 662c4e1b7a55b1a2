// Stand-in for the app store's in-app rating prompt: the store is not part of this machine, so the
// prompt is never due and no rating dialog is shown. Form, report and page events are taken and
// ignored.
package store

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.a.InAppRatingHelper
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent

class InAppRatingStandIn : InAppRatingHelper {
    override fun checkAndShowRatingDialog(appCompatActivity: AppCompatActivity) {}

    override fun onSignOutSuccess() {}

    override fun onComponentLoaded(context: Context, component: ZCComponent, isReload: Boolean) {}

    override fun onComponentLoadFailed(context: Context, exception: ZCException, isReload: Boolean) {}

    override fun onPageLoaded(activity: Activity, component: ZCComponent) {}
}
