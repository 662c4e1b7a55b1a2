package com.zoho.creator.ui.page

import android.content.Intent
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zoho.creator.ui.base.ZCComponentBaseFragment
import com.zoho.creator.ui.base.ZCComponentUIState
import com.zoho.creator.ui.base.ZCComponentViewContainer
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.EmbeddableTouchActionHelper
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptorProvider
import com.zoho.creator.ui.page.ar.ARViewerInterface

/**
 * A page screen (ZML or HTML). Pages and reports can be embedded in a page: this base hands them
 * back presses, results and touch requests, and asks them whether they have loaded.
 */
abstract class PageBaseFragment<P : PageCustomProperties> : ZCComponentBaseFragment<P>(), OpenUrlInterceptorProvider,
    EmbeddableTouchActionHelper {

    private var embedViewIndex = 0

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is ZCComponentBaseFragment<*>) {
            childFragment.embeddableTouchActionHelper = this
        }
    }

    /** True when this page is shown inside another page. */
    fun isEmbedPage(): Boolean {
        return parentFragment is PageBaseFragment<*> ||
                (try { viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_EMBED_CONTAINER } catch (e: UninitializedPropertyAccessException) { false })
    }

    /** The next index for an embedded component's view in this page. */
    fun nextEmbedViewIndex(): Int = embedViewIndex++

    fun resetEmbedViewIndex() {
        embedViewIndex = 0
    }

    private fun embeddedFragments(): List<Fragment> = if (isAdded) childFragmentManager.fragments else emptyList()

    /** Embedded screens get the back press first; true when one of them took it. */
    fun dispatchOnBackPressedToChilds(): Boolean {
        return embeddedFragments().any { it is ZCFragment && it.interceptBackPressed() }
    }

    /** Releases the web views of the page before it is built again. */
    fun destroyWebViews() {
        fun destroyIn(view: View?) {
            when (view) {
                is WebView -> view.destroy()
                is ViewGroup -> for (i in 0 until view.childCount) destroyIn(view.getChildAt(i))
            }
        }
        destroyIn(view)
    }

    fun executePendingOpenUrlsInChildPages() {
        embeddedFragments().forEach {
            if (it is PageBaseFragment<*>) {
                it.executePendingOpenUrlAction()
            }
        }
    }

    fun isScriptRefreshActionPerformed(data: Intent?): Boolean {
        return data?.getBooleanExtra("SCRIPT_REFRESH", false) == true
    }

    /** The outermost page that [fragment] is embedded in (itself when it is not embedded). */
    fun getRootPage(fragment: PageBaseFragment<*>): PageBaseFragment<*>? {
        var root: PageBaseFragment<*> = fragment
        var parent = fragment.parentFragment
        while (parent != null) {
            if (parent is PageBaseFragment<*>) {
                root = parent
            }
            parent = parent.parentFragment
        }
        return root
    }

    /** The AR widget being used anywhere in this page and the pages in it. */
    fun getCurrentARViewer(originPage: PageBaseFragment<*>, excludeSelf: Boolean): ARViewerInterface? {
        findCurrentInteractedARViewer(originPage, excludeSelf)?.let { return it }
        embeddedFragments().forEach {
            if (it is PageBaseFragment<*>) {
                it.getCurrentARViewer(originPage, excludeSelf)?.let { viewer -> return viewer }
            }
        }
        return null
    }

    /** True when no embedded component is still loading. */
    fun isEmbedComponentsLoaded(): Boolean {
        return embeddedFragments().none { it is ZCComponentBaseFragment<*> && it.componentUIState == ZCComponentUIState.LOADING }
    }

    /** A page's open URL actions run once it has loaded, from the outermost page only. */
    fun checkandExecuteOnLoadOpenUrlAction() {
        if (!isEmbedPage()) {
            executePendingOpenUrlAction()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /** A result for a screen opened from an embedded component; true when this page handled it. */
    open fun interceptEmbedFragmentOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    override fun requestParentToDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        (parentFragment as? PageBaseFragment<*>)?.requestParentToDisallowInterceptTouchEvent(disallowIntercept)
    }

    open fun executePendingOpenUrlAction() {}

    open fun findCurrentInteractedARViewer(orginPage: PageBaseFragment<*>, excludeSelf: Boolean): ARViewerInterface? = null

    /** An AR widget started its camera: the other pages' widgets give theirs up. */
    open fun onARCameraStarted(originViewer: ARViewerInterface) {
        (parentFragment as? PageBaseFragment<*>)?.onARCameraStarted(originViewer)
    }
}
