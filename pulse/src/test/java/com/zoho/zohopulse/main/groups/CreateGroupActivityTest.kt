/*
 * Drives the new-group screen end to end on Robolectric against the local test server from
 * startPulseServer. The screen is reached from the home activity's drawer, and members come back
 * from a separate picker activity. Pictures are handed over either through cropPic or through the
 * camera's output link. Robolectric only records started activities, so each test builds the next
 * screen from the recorded intent and feeds results back with receiveResult. Each test stops the
 * server at its end.
 */
package com.zoho.zohopulse.main.groups

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.fileupload.ProfileUploadFragment
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.main.groups.create.CreateGroupActivity
import com.zoho.zohopulse.main.groups.create.UserSelectionListActivity
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.viewutils.AttachmentOptionBottomSheet
import com.zoho.zohopulse.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pulseserver.PulseServer

/** A new group (from the drawer) gets a title, members picked from the network and a picture. */
@RunWith(RobolectricTestRunner::class)
class CreateGroupActivityTest {
    @Test
    fun createsAGroupWithMembersAndPicture() {
        val server = startPulseServer()
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // Both must hold before New group is opened: the drawer has to be filled, and the app's
        // current scope must match the server's, because the new group is later looked up on that
        // server.
        waitUntil { home.drawerFragment.entries.any { it.label == home.getString(R.string.settings) } && server.state.scopeId == com.zoho.zohopulse.volley.AppController.getInstance().currentScopeId }
        home.drawerFragment.entries.first { it.label == home.getString(R.string.new_group) }.open()
        // Robolectric only records the start, so the creation screen is built here from the intent
        // that the drawer entry fired.
        val create = Robolectric.buildActivity(CreateGroupActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The add-members view sits inside membersCustomLayout, which is filled after setup, so
        // the test waits before clicking it.
        waitUntil { create.binding.membersCustomLayout.findViewById<View>(R.id.add_group_members) != null }
        create.binding.titleEditText.setText("Writers")

        create.binding.membersCustomLayout.findViewById<View>(R.id.add_group_members).performClick()
        // The click starts the picker for a result. The recorded request is kept so that its
        // intent can both build the picker and route the result back.
        val pick = shadowOf(create).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(UserSelectionListActivity::class.java, pick.intent).setup().get()
        waitUntil { picker.members.isNotEmpty() }
        // Typing "ben" filters the list, so index 0 in toggle refers to the first row left after
        // the filter. The wait below expects that row to be Ben Ortiz.
        picker.binding.searchView.setText("ben")
        picker.toggle(0)
        // After this click, the picker's resultIntent is what gets passed back. The next wait
        // checks that it carried the one toggled member.
        picker.binding.cancelBtn.performClick()
        // receiveResult delivers that intent to the creation screen as RESULT_OK for the same
        // request.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        waitUntil { create.groupViewModel.members.value?.map { it.name } == listOf("Ben Ortiz") }

        // Writes 64 bytes, valued 0 to 63, to a cache file whose file URI is then given to cropPic
        // as the picked picture.
        val picture = File(create.cacheDir, "group.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        create.cropPic(Uri.fromFile(picture).toString(), 3)
        // Waits until the server's file store holds two entries. It reads that store under the
        // lock on server.state, like the other server checks here.
        waitUntil { synchronized(server.state) { server.state.files.size == 2 } }
        // The ProfileUploadFragment must be gone before Create is tapped, so the group is created
        // only after the upload step has ended.
        waitUntil { create.supportFragmentManager.fragments.none { it is com.zoho.zohopulse.fileupload.ProfileUploadFragment } }

        create.binding.toolBar.createActionText.performClick()
        waitUntil { create.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        // single() fails the test unless exactly one group on the server is named Writers.
        val group = synchronized(server.state) { server.state.groups.values.single { it.name == "Writers" } }
        // No privacy control is touched in this test, so this checks the value the screen sends by
        // default.
        assertTrue(group.isPrivate)
        // The ids are compared as a set, so their order does not matter.
        assertEquals(setOf("1001", "1002"), group.members)
        assertTrue(group.pictureFileId in server.state.files && group.pictureFileId != "rec-1")
        server.stop()
    }

    /**
     * Follows the same path as the first test but returns the controller, so callers can recreate
     * the activity.
     */
    private fun openNewGroup(server: PulseServer): ActivityController<CreateGroupActivity> {
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        waitUntil { home.drawerFragment.entries.any { it.label == home.getString(R.string.settings) } && server.state.scopeId == com.zoho.zohopulse.volley.AppController.getInstance().currentScopeId }
        home.drawerFragment.entries.first { it.label == home.getString(R.string.new_group) }.open()
        return Robolectric.buildActivity(CreateGroupActivity::class.java, shadowOf(home).nextStartedActivity).setup()
    }

    /**
     * Opens the picture sheet and returns it once its view exists. single() fails if more than one
     * sheet was added.
     */
    private fun CreateGroupActivity.openPictureSheet(): AttachmentOptionBottomSheet {
        binding.imgSelector.performClick()
        waitUntil { supportFragmentManager.fragments.any { it is AttachmentOptionBottomSheet && it.view != null } }
        return supportFragmentManager.fragments.single { it is AttachmentOptionBottomSheet } as AttachmentOptionBottomSheet
    }

    /** A picture from the camera app, which writes it through the link it is given, uploads. */
    @Test
    fun cameraPictureUploads() {
        val server = startPulseServer()
        val create = openNewGroup(server).get()
        create.openPictureSheet().requireView().findViewById<View>(R.id.option_camera).performClick()
        val camera = shadowOf(create).nextStartedActivityForResult
        // The camera request must carry an output URI. The test plays the camera app and writes
        // into that URI.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        create.contentResolver.openOutputStream(output)!!.use { it.write(ByteArray(64) { i -> i.toByte() }) }
        // The result data is null, so the screen can only find the picture at the output URI it
        // handed out.
        shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitUntil { synchronized(server.state) { server.state.files.size == 2 } }
        waitUntil { create.supportFragmentManager.fragments.none { it is ProfileUploadFragment } }
        server.stop()
    }

    /** Turned while the picture sheet or an upload shows: the screen comes back without them (they lost the screen they report to). */
    @Test
    fun turnedWhileThePictureSheetOrUploadShows() {
        val server = startPulseServer()
        val controller = openNewGroup(server)
        controller.get().openPictureSheet()
        // recreate() destroys and rebuilds the activity as a rotation does. create is reassigned
        // because the old instance is gone.
        var create = controller.recreate().get()
        waitUntil { create.supportFragmentManager.fragments.none { it is AttachmentOptionBottomSheet } }

        // Starts an upload with 32 bytes and turns the screen while it runs. The rebuilt screen
        // must drop the upload fragment.
        create.cropPic(Uri.fromFile(File(create.cacheDir, "group.png").apply { writeBytes(ByteArray(32)) }).toString(), 3)
        create = controller.recreate().get()
        waitUntil { create.supportFragmentManager.fragments.none { it is ProfileUploadFragment } }
        server.stop()
    }
}
