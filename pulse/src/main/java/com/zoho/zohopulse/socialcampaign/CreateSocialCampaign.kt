/*
 * Fills an edit form from the JSON post passed as an extra and sends it through
 * SocialCampaignViewModel.save. The form is inflated into the parent's container, and the view
 * model is bound to the layout. The click handler and the observer share that one view model, so
 * the save result always arrives through saved rather than from the click itself. A true result
 * closes the screen with RESULT_OK.
 */
package com.zoho.zohopulse.socialcampaign

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.databinding.SocialCampaignLayoutBinding
import org.json.JSONObject

/**
 * Edits a social campaign post (extras "UPDATE", "selectedObj", "streamId", from the post's
 * menu): its title, link and shareable text, and the networks to share it on.
 */
class CreateSocialCampaign : ParentActivity() {
    lateinit var binding: SocialCampaignLayoutBinding
    lateinit var viewModel: SocialCampaignViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.social_campaign_layout, parentContainer, true)
        viewModel = ViewModelProvider(this)[SocialCampaignViewModel::class.java]
        binding.setViewmodel(viewModel)
        // A missing extra parses as an empty object, so each optString below gives an empty string
        // and the form starts blank.
        val selected = JSONObject(intent.getStringExtra("selectedObj") ?: "{}")
        binding.titleEditText.setText(selected.optString("title"))
        binding.campaignUrl.setText(selected.optString("campaignUrl"))
        // displayContent is used when present; content is the fallback only when displayContent is
        // absent.
        binding.shareableTweetContent.setText(selected.optString("displayContent", selected.optString("content")))
        binding.selectedGroupName.text = intent.getStringExtra("partitionName")
        binding.richTextMenuLayout.boldButton.setOnClickListener { binding.taskDescTextView.evaluateJavascript("document.execCommand('bold')", null) }
        binding.richTextMenuLayout.italicButton.setOnClickListener { binding.taskDescTextView.evaluateJavascript("document.execCommand('italic')", null) }
        binding.sharePost.setOnClickListener {
            val text = binding.shareableTweetContent.text.toString().trim()
            // Only the shareable text is required. Whitespace-only input counts as empty and shows
            // a toast instead of saving.
            if (text.isEmpty()) return@setOnClickListener CommonUtilUI.showToast(getString(R.string.type_your_msg))
            // A blank title or link is sent as null, and a missing streamId as an empty string.
            viewModel.save(intent.getStringExtra("streamId").orEmpty(), binding.titleEditText.text.toString().trim().ifEmpty { null }, text,
                binding.campaignUrl.text.toString().trim().ifEmpty { null })
        }
        viewModel.saved.observe(this) { ok ->
            if (ok) {
                setResult(RESULT_OK)
                finish()
            } else CommonUtilUI.showToast(getString(R.string.something_went_wrong))
        }
    }
}
