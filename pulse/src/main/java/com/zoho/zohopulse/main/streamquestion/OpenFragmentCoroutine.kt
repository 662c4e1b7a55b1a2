/*
 * Opens content through the activity's supportFragmentManager by one of three paths, checked in a
 * fixed order. A DialogFragment passed as fragment is shown first and wins over dialogFragment.
 */
package com.zoho.zohopulse.main.streamquestion

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.client.R

// Shows a DialogFragment (the fragment itself or the separate dialog argument), otherwise adds the fragment to the back stack.
internal class OpenFragmentCoroutine(
    private val fragment: Fragment?, private val activity: StreamQuestionActivity,
    private val dialogFragment: DialogFragment?, private val animationIn: Int?, private val animationOut: Int?
) {

    suspend operator fun invoke() {
        if (fragment is DialogFragment) {
            // A fragment without a tag is shown under the tag "DialogFragment".
            fragment.show(activity.supportFragmentManager, fragment.tag ?: "DialogFragment")
            return
        }
        if (dialogFragment != null) {
            dialogFragment.show(activity.supportFragmentManager, dialogFragment.tag ?: "DialogFragment")
            return
        }
        // With no dialog and no fragment, nothing is shown.
        val fragmentToAdd = fragment ?: return
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
        // Animations apply only when both values are given; if only one is given, neither is used.
        if (animationIn != null && animationOut != null) {
            fragmentTransaction.setCustomAnimations(animationIn, animationOut)
        }
        // The fragment is added over R.id.content, not swapped in, so existing fragments stay.
        // Back navigation pops it through the back-stack entry.
        fragmentTransaction.add(R.id.content, fragmentToAdd).addToBackStack(null).commit()
    }
}
