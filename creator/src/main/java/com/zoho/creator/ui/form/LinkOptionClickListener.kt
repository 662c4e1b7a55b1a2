package com.zoho.creator.ui.form

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.AdapterView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.framework.model.components.form.ZCUserInput
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.camera.utils.CameraUtil
import com.zoho.creator.ui.camera.utils.ImageFieldProperties
import com.zoho.creator.ui.form.base.FormUtilBase

/**
 * An image field's source options: take a photo (the camera screen), upload one (the gallery) or
 * give a link (the link box replaces the field's select box).
 */
class LinkOptionClickListener(
    private val layout: ZCFieldlLayoutAndroid, private val imageLinkLayout: RelativeLayout,
    private val fieldValueBeforeSelectLayout: RelativeLayout, private val alpha: AlphaAnimation,
    private val linkValueEditText: ZCCustomEditText, private val dialog: AlertDialog, private val input: ZCUserInput?
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val item = (parent.adapter as AlertDialogListviewAdapter).getItem(position)!!
        val resources = layout.resources
        val fragment = layout.fragment
        val field = layout.zcField
        val activity = layout.mActivity!!
        fragment.setUserObject(field.fieldName, layout.recValue)
        fragment.setUserObject("CAMERA_FIELD", layout.recValue)
        when (item.value) {
            resources.getString(R.string.form_label_takephoto) -> {
                val cameraIntent = CameraUtil.getCameraIntent(activity, ImageFieldProperties().apply {
                    fieldId = field.fieldName
                    compDisplayName = field.displayName
                    if (input != null) {
                        defaultCamera = input.defaultCamera
                        isCameraSwitchEnabled = input.isCameraSwitchAllowed
                        isImageFromGalleryEnabled = input.isImageFromGalleryAllowed
                        isTimerEnabled = input.isTimerEnabled
                    }
                })
                fragment.storeCameraDetails(cameraIntent, FormFragment.REQUEST_IMAGE_CAMERA)
                ZCFormUtil.startActivityForResultAfterCameraStorageCheck(activity, fragment, cameraIntent, FormFragment.REQUEST_IMAGE_CAMERA, 44)
            }
            resources.getString(R.string.form_label_uploadphoto) -> {
                val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                galleryIntent.type = "image/*"
                fragment.storeGalleryIntentDetails(galleryIntent, FormFragment.REQUEST_IMAGE_GALLERY)
                val permissionType = if (FormUtilBase.isSDK29andAbove()) 108 else 103
                if (AppPermissionsUtil.checkAppPermission(activity, fragment, permissionType, 50, true)) {
                    fragment.startActivityForResult(galleryIntent, FormFragment.REQUEST_IMAGE_GALLERY)
                }
            }
            resources.getString(R.string.form_urlfield_label_link) -> {
                fieldValueBeforeSelectLayout.startAnimation(alpha)
                fieldValueBeforeSelectLayout.visibility = View.GONE
                imageLinkLayout.visibility = View.VISIBLE
                linkValueEditText.requestFocus()
            }
        }
        dialog.dismiss()
    }
}
