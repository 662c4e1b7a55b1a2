/*
 * Runs the screen for creating a group. The user types a title, picks access options, adds members
 * and may attach a group image; the Create action then passes the image's server file id to the
 * view model's createGroup. Image picking starts in AttachmentOptionBottomSheet and comes back
 * through onActivityResult to cropPic, which adds a ProfileUploadFragment. That fragment reports
 * upload progress, success and failure through the GalleryMethodCallback methods here. Those
 * callbacks set isUploadStarted, profileUploadFlag and fileId, and both Create and back-navigation
 * read these fields. The member picker's result is parsed into the view model's members list.
 */
package com.zoho.zohopulse.main.groups.create

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.apiUtils.ApiUtils
import com.zoho.zohopulse.apiUtils.EmptyCallback
import com.zoho.zohopulse.callback.AlertDialogCallback
import com.zoho.zohopulse.callback.GalleryMethodCallback
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.commonUtils.LoggerUtil
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.StringUtils
import com.zoho.zohopulse.commonUtils.constants.PreferenceConstants
import com.zoho.zohopulse.databinding.CreateGroupLayoutBinding
import com.zoho.zohopulse.fileupload.ProfileUploadFragment
import com.zoho.zohopulse.main.model.ZPKeyValue
import com.zoho.zohopulse.main.model.tasks.PartitionMainModel
import com.zoho.zohopulse.viewutils.AttachmentHelperUtil
import com.zoho.zohopulse.viewutils.AttachmentOptionBottomSheet
import com.zoho.zohopulse.volley.AppController

import java.io.File
import java.lang.reflect.Type

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class CreateGroupActivity : ParentActivity(), GalleryMethodCallback {
    lateinit var groupViewModel: CreateGroupViewModel
    lateinit var binding: CreateGroupLayoutBinding
    private var attachmentBottomSheetDialogFragment: AttachmentOptionBottomSheet? = null
    /**
     * Set to true by onUploadStarted and never set back to false in this class. Together with
     * profileUploadFlag it means an upload is running exactly when isUploadStarted is true and
     * profileUploadFlag is false.
     */
    private var isUploadStarted = false
    /**
     * Starts true. onUploadStarted clears it, and the error callback, the completion callback and
     * their exception handler set it true again.
     */
    private var profileUploadFlag = true//variable to check if any upload in progress
    /**
     * Server id of the uploaded image, passed to createGroup. It stays null if no image was
     * uploaded or the response listed no uploaded files.
     */
    private var fileId: String? = null
    /**
     * Written by cropPic before the size check, so even an oversized pick replaces it.
     * setCompleteStatus reads it to show the preview from the local file.
     */
    private var groupImageurl: String = ""   //local path of the selected image

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates into ParentActivity's parentContainer with attach set to true, so this layout
        // sits inside the parent's frame instead of replacing it.
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.create_group_layout, parentContainer, true)
        setSupportActionBar(binding.toolBar.toolBar)

        binding.toolBar.toolbarTitle.text = getString(R.string.new_group)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        binding.toolBar.createActionText.visibility = View.VISIBLE
        binding.toolBar.createActionText.text = getString(R.string.create)
        binding.progress = 0
        // Must run before setListeners, because the Create click handler reads groupViewModel.
        setViewModel()
        // Leaves no radio option checked at start, even though setViewModel seeds the model as
        // private.
        binding.accessRadioGroup.clearCheck()
        // Shows the all-hands option only when the stored scope-admin preference is true; it
        // defaults to false when the preference is absent.
        binding.setCanShowAllHands(getSharedPreferences(PreferenceConstants.PREFS_FILE_NAME, MODE_PRIVATE).getBoolean(PreferenceConstants.IS_SCOPE_ADMIN_PREFS, false))
        setListeners()
    }

    private fun setViewModel() {
        groupViewModel = ViewModelProvider(this).get(CreateGroupViewModel::class.java)
        // Seeds a fresh model so the observers and the Create check always see a non-null
        // groupModel value.
        groupViewModel.groupModel.value = PartitionMainModel().apply {
            setPrivate(true)
        }
        groupViewModel.groupModel.observe(this@CreateGroupActivity) {
            binding.item = it
            // Only ever switches the toolbar click text to the enabled colour; clearing the name
            // later does not reset it here.
            if (!StringUtils.isEmpty(it?.name)) {
                binding.toolBar.toolbarClickText.setTextColor(ContextCompat.getColor(this@CreateGroupActivity, R.color.create_action_enable_text_color))
            }
        }
        groupViewModel.isLoading().observe(this@CreateGroupActivity) {
            binding.isLoading = it
        }
        groupViewModel.isError().observe(this@CreateGroupActivity) {
            // Prefers the view model's errorMsg and falls back to a generic message when that is
            // empty.
            if (it == true) {
                if (!StringUtils.isEmpty(groupViewModel.errorMsg.value)) {
                    CommonUtilUI.showToast(groupViewModel.errorMsg.value)
                } else {
                    CommonUtilUI.showToast(getString(R.string.something_went_wrong))
                }
            }
        }
        // Fires when onActivityResult stores the member picker's JSON. When userDetails is present
        // and non-empty it replaces members; otherwise the old list stays.
        groupViewModel.countObject.observe(this@CreateGroupActivity) {
            LoggerUtil.largeLogger("count_obj=", "$it---")
            if (it.has("userDetails") && it.getJSONArray("userDetails").length() > 0) {
                // The TypeToken keeps the generic element type, so Gson builds ZPKeyValue objects
                // rather than plain maps.
                val type: Type = object : TypeToken<MutableList<ZPKeyValue>>() {}.type
                groupViewModel.members.value = Gson().fromJson(it.getJSONArray("userDetails").toString(), type)
            }
            // Called even when userDetails is missing or empty, so the member layout is redrawn on
            // every result.
            groupViewModel.addGroupMembers(binding.membersCustomLayout)
        }
        binding.viewmodel = groupViewModel
    }

    private fun setListeners() {
        binding.titleEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only changes the colour of the Create text; the click handler still does its own
            // empty-name check.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    binding.toolBar.createActionText.setTextColor(ContextCompat.getColor(this@CreateGroupActivity, R.color.create_action_enable_text_color))
                } else {
                    binding.toolBar.createActionText.setTextColor(ContextCompat.getColor(this@CreateGroupActivity, R.color.create_action_text_color))
                }
            }

        })
        binding.toolBar.createActionText.setOnClickListener {
            CommonUtilUI.hideKeyboard(this)
            // While an upload is running, Create is refused, so createGroup never receives a
            // fileId that is not yet known.
            if (isUploadStarted && !profileUploadFlag) {
                CommonUtilUI.showToast(getString(R.string.image_upload_progress_msg))
            } else {
                val model = groupViewModel.groupModel.value
                // Checks the name held by the model, not the text in the edit field.
                var grpName = model?.name ?: ""
                if (grpName.isEmpty()) {
                    CommonUtilUI.showToast(getString(R.string.title_needed))
                } else if (groupViewModel.isLoading().value == false && (!isUploadStarted || profileUploadFlag)) {
                    // Set before the request so a second tap is ignored until the view model
                    // clears loading.
                    groupViewModel.isLoading().value = true
                    groupViewModel.createGroup(this, fileId)

                }
            }

        }

        binding.imgSelector.setOnClickListener {
            // Created lazily once and reused; tapping again while it is shown dismisses it.
            if (attachmentBottomSheetDialogFragment == null) {
                attachmentBottomSheetDialogFragment = AttachmentOptionBottomSheet.newInstance(binding.groupImg, this, AttachmentOptionBottomSheet.FileType.IMAGE)
            }
            attachmentBottomSheetDialogFragment?.let {
                if (it.isVisible) {
                    it.dismiss()
                } else {
                    it.show(supportFragmentManager, CreateGroupActivity::class.java.name)
                }
            }
        }
    }


    private fun backPressAction() {
        // A confirmation is asked only when a title has been typed; confirming cancels the result
        // and finishes, and Cancel keeps the screen open.
        if ((binding.titleEditText.text?.length ?: 0) > 0) {
            val alertDialogMessage = resources.getString(R.string.alert_msg)
            CommonUtils.showAlertDialog(this, alertDialogMessage, null, getString(R.string.yes), getString(R.string.dialog_button_cancel), false, object : AlertDialogCallback {
                override fun positiveCallback() {
                    try {
                        setResult(RESULT_CANCELED)
                        overridePendingTransition(R.anim.activity_exit_to_right, R.anim.no_anim)
                        finish()
                    } catch (e: Exception) {
                        PrintStackTrack.printStackTrack(e)
                    }

                }

                override fun negativeCallback() {

                }
            })
        } else {
            setResult(RESULT_CANCELED)
            overridePendingTransition(R.anim.activity_exit_to_right, R.anim.no_anim)
            finish()
        }
    }

    override fun onBackPressed() {
        try {
            // Any open attachment sheet is dismissed before anything else.
            collapseBottomSheet()
            // Once an image upload has finished, the current scope id is reset to the app's scope
            // id. If nothing sits below this screen in the back stack, it goes home instead of
            // just finishing. While an upload is running, back is blocked with a toast. With no
            // upload started, only the normal confirmation path runs.
            if (isUploadStarted) {
                if (profileUploadFlag) {
                    AppController.getInstance().currentScopeId = AppController.getInstance().scopeID

                    if (!CommonUtils.hasAnyEntryInStack(this)) {
                        CommonUtils.redirectToHome(this)
                        finish()
                    } else {
                        backPressAction()
                    }

                } else {
                    CommonUtilUI.showToast(resources.getString(R.string.image_upload_progress_msg))
                }
            } else {
                backPressAction()
            }

        } catch (e: Exception) {
            PrintStackTrack.printStackTrack(e)
        }

    }

    fun collapseBottomSheet() {
        try {
            if (attachmentBottomSheetDialogFragment != null) {
                attachmentBottomSheetDialogFragment?.dismiss()
            }
        } catch (e: Exception) {
            PrintStackTrack.printStackTrack(e)
        }
    }

    private fun setGroupLogo(path: String?) {
        try {
            // An empty path, or a failed load, leaves the default group drawable.
            if (!StringUtils.isEmpty(path)) {
                ApiUtils.setBitmapImage(path, binding.groupImg, R.drawable.no_grp, R.drawable.no_grp, false, object : EmptyCallback {
                    override fun onSuccess() {
                    }

                    override fun onError() {
                        binding.groupImg.setImageResource(R.drawable.no_grp)
                    }

                }, true)
            } else {
                binding.groupImg.setImageResource(R.drawable.no_grp)
            }

        } catch (e: Exception) {
            PrintStackTrack.printStackTrack(e)
        }

    }

    /**
     * Resolves the picked URI to a file path and remembers it for the preview. Only when the file
     * is within the 10 MB check does it add a ProfileUploadFragment into R.id.content, with this
     * activity as its callback. Larger files are silently dropped.
     */
    fun cropPic(photoUri: String?, uploadId: Int) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction

        val mImagegPath = AttachmentHelperUtil.getPath(this, Uri.parse(photoUri))
        groupImageurl = mImagegPath//to display image on preview
        if (!CommonUtils.checkSizeGreaterThan10Mb(mImagegPath, 10)) {

            fragmentTransaction = fragmentManager.beginTransaction()
            val fragment: Fragment = ProfileUploadFragment.newInstance(groupImageurl, uploadId, null, false, photoUri, this)
            fragmentTransaction.add(R.id.content, fragment)
            fragmentTransaction.commit()
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // The sheet is closed on every result, whether or not an image came back.
            if (attachmentBottomSheetDialogFragment != null) {
                attachmentBottomSheetDialogFragment?.dismiss()
            }
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    // Request codes 2, 1 and 3 are the same numbers onRequestPermissionsResult
                    // maps to camera, folder and gallery.
                    2 -> {
                        // For a camera capture the adapter holds the output URI and data may be
                        // null, so that URI is tried first and data.data second.
                        val photoUri = attachmentBottomSheetDialogFragment?.adapter?.currentCapturedImageUri
                        if (photoUri != null) {
                            cropPic(attachmentBottomSheetDialogFragment?.adapter?.currentCapturedImageUri.toString(), requestCode)
                        } else {
                            if (data != null && data.data != null) {
                                cropPic(data.data.toString(), requestCode)
                            }
                        }
                    }
                    // If data is null here, the !! throws, and the outer catch logs it.
                    1 -> if (data!!.data != null) {
                        cropPic(data.data.toString(), requestCode)
                    }
                    3 -> if (data!!.data != null) {
                        cropPic(data.data.toString(), requestCode)
                    }
                }
            }
            // Checked regardless of resultCode. Setting countObject triggers the observer in
            // setViewModel, which refreshes the member list.
            if (requestCode == groupViewModel.addMemberToGroup && data != null && data.hasExtra("countObject")) {
                try {
                    groupViewModel.countObject.value = JSONObject(data.getStringExtra("countObject"))
                } catch (e: Exception) {
                    PrintStackTrack.printStackTrack(e)
                }
            }
        } catch (e: Exception) {
            PrintStackTrack.printStackTrack(e)
        }
    }


    /**
     * Upload reports can arrive off the main thread, so the binding is updated through
     * runOnUiThread. Only progress is used; id and requestCode are ignored.
     */
    override fun setProgress(id: String, progress: Int, requestCode: Int) {
        runOnUiThread {
            binding.progress = progress
        }
    }

    private fun setIsProfileImageUploaded(value: Boolean) {
        this.profileUploadFlag = value
    }

    override fun onUploadStarted() {
        runOnUiThread {
            binding.groupImgProgress.visibility = View.VISIBLE
        }
        // The flags are set on the calling thread straight away, outside runOnUiThread, so Create
        // and back see the upload at once.
        isUploadStarted = true
        setIsProfileImageUploaded(false)
    }

    /**
     * These three pass straight to the sheet's adapter and do nothing if the sheet was never
     * created.
     */
    override fun openCamera() {
        attachmentBottomSheetDialogFragment?.adapter?.openCamera()
    }

    override fun openGallery() {
        attachmentBottomSheetDialogFragment?.adapter?.openGallery(false)
    }

    override fun openFolder() {
        attachmentBottomSheetDialogFragment?.adapter?.openFolder(false)
    }

    override fun onErrorUploadFile(uploadId: String, exception: Exception, requestCode: Int) {
        runOnUiThread {
            attachmentBottomSheetDialogFragment?.dismiss()
            binding.groupImgProgress.visibility = View.GONE
            CommonUtilUI.showToast(resources.getString(R.string.error_upload))
            // Clearing the in-progress state unblocks Create and back; fileId keeps any earlier
            // value.
            setIsProfileImageUploaded(true)
        }
    }

    /**
     * Expects a response shaped like {"uploadFiles":{"uploadedFiles":[id, ...]}} and takes the
     * first id as fileId.
     */
    override fun setCompleteStatus(uploadId: String, responseCode: Int, serverResponseMessage: String, requestCode: Int) {
        runOnUiThread {
            try {
                // without a server response, show the locally selected image
                if (StringUtils.isEmpty(serverResponseMessage) && attachmentBottomSheetDialogFragment?.adapter?.imageUploadModelArray?.get(0)?.sdcardPath != null) {
                    setGroupLogo(attachmentBottomSheetDialogFragment?.adapter?.imageUploadModelArray?.get(0)?.sdcardPath)
                } else {
                    attachmentBottomSheetDialogFragment?.dismiss()
                    // An empty message with no local path reaches this line, JSONObject throws,
                    // and the catch below reports an upload error.
                    val json = JSONObject(serverResponseMessage)
                    binding.groupImgProgress.visibility = View.GONE
                    val uploadFiles = json.getJSONObject("uploadFiles")
                    if (uploadFiles.getJSONArray("uploadedFiles").length() > 0) {
                        fileId = uploadFiles.getJSONArray("uploadedFiles")[0].toString()

                        CommonUtilUI.showToast(resources.getString(R.string.group_image_upload_compete))
                        // The preview uses the local file remembered by cropPic, not an image
                        // fetched from the server.
                        val imageFile = File(groupImageurl)
                        if (imageFile.exists()) {
                            binding.groupImg.setImageURI(Uri.parse(imageFile.absolutePath))
                        } else {
                            CommonUtilUI.showToast(resources.getString(R.string.error_upload))
                            setGroupLogo("")
                        }
                    } else {
                        CommonUtilUI.showToast(resources.getString(R.string.error_upload))
                        setGroupLogo("")
                    }
                    setIsProfileImageUploaded(true)
                }
                collapseBottomSheet()
            } catch (e: Exception) {
                // Any parse or lookup failure hides the progress, shows an error and unblocks the
                // screen, leaving fileId unchanged.
                PrintStackTrack.printStackTrack(e)
                binding.groupImgProgress.visibility = View.GONE
                CommonUtilUI.showToast(resources.getString(R.string.error_upload))
                setIsProfileImageUploaded(true)
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            when (requestCode) {
                2 -> {
                    // The camera request needs three granted results; the folder and gallery
                    // requests below need two. Every listed result must be granted, otherwise a
                    // toast is shown. Only codes not handled here reach super.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        attachmentBottomSheetDialogFragment?.adapter?.openCamera()
                    } else {
                        CommonUtilUI.showToast(resources.getString(R.string.permission_not_granted))
                    }
                    return
                }
                1 -> {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        attachmentBottomSheetDialogFragment?.adapter?.openFolder(false)
                    } else {
                        CommonUtilUI.showToast(resources.getString(R.string.permission_not_granted))
                    }
                    return
                }
                3 -> {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        attachmentBottomSheetDialogFragment?.adapter?.openGallery(false)
                    } else {
                        CommonUtilUI.showToast(resources.getString(R.string.permission_not_granted))
                    }
                    return
                }
                else -> {
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } catch (e: Exception) {
            PrintStackTrack.printStackTrack(e)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up button runs the same upload and unsaved-title checks as the system back,
        // and the result from super is still returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
