/*
 * Shows a fragment for the townhall question activity, as a dialog or as a stacked overlay on the
 * content view.
 */
package com.zoho.zohopulse.main.townhall

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.client.R

// Dialog fragments are shown as dialogs; any other fragment is added over the content view.
internal fun TownhallQuestionActivity.showFragment(
    fragment: Fragment?,
    dialogFragment: DialogFragment?,
    animationIn: Int?,
    animationOut: Int?
) {
    // A fragment that is itself a dialog wins over the dialogFragment argument; a null tag falls
    // back to "DialogFragment".
    if (fragment is DialogFragment) {
        fragment.show(supportFragmentManager, fragment.tag ?: "DialogFragment")
        return
    }

    if (dialogFragment != null) {
        dialogFragment.show(supportFragmentManager, dialogFragment.tag ?: "DialogFragment")
        return
    }

    // With no dialog to show and no fragment, the call does nothing.
    if (fragment == null) return

    val transaction = supportFragmentManager.beginTransaction()

    // Animations apply only when both are given; one alone is ignored.
    if (animationIn != null && animationOut != null) {
        transaction.setCustomAnimations(animationIn, animationOut)
    }

    // Adding to the back stack lets Back pop the fragment.
    transaction
        .add(R.id.content, fragment)
        .addToBackStack(null)
        .commit()
}
