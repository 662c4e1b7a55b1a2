/*
 * Turns a layout id into a binding object for an already inflated view, and turns a layout tag
 * back into its layout id. One map, built once per mapper, pairs each supported layout with the
 * constructor of its binding class. getDataBinder looks up the id and calls that constructor with
 * the component and the view. getLayoutId works the other way by name: it reads field names of
 * R.layout through reflection, so it can only return the map's keys or 0.
 */
package com.zoho.zohopulse.client

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.zoho.zohopulse.databinding.ActivityUserTimeLogBinding
import com.zoho.zohopulse.databinding.ArticlesCommentListBinding
import com.zoho.zohopulse.databinding.AttachmentBottomSheetBinding
import com.zoho.zohopulse.databinding.AttachmentGridLayoutBinding
import com.zoho.zohopulse.databinding.BestAnswerLayoutBinding
import com.zoho.zohopulse.databinding.BroadcastRedirectLayoutBinding
import com.zoho.zohopulse.databinding.BroadcastToolbarBinding
import com.zoho.zohopulse.databinding.CreateGroupLayoutBinding
import com.zoho.zohopulse.databinding.FileAttachmentTemplateBinding
import com.zoho.zohopulse.databinding.FragmentCommentsBinding
import com.zoho.zohopulse.databinding.StreamQuestionDetailLayoutBinding
import com.zoho.zohopulse.databinding.CreateToolbarLayoutBinding
import com.zoho.zohopulse.databinding.DownloadedFilesListBinding
import com.zoho.zohopulse.databinding.FragmentPrivacySettingsBindingImpl
import com.zoho.zohopulse.databinding.FragmentReportModerationBindingImpl
import com.zoho.zohopulse.databinding.NoItemsLayoutBinding
import com.zoho.zohopulse.databinding.ReportEntityItemLayoutBinding
import com.zoho.zohopulse.databinding.ReportedUserItemLayoutBinding
import com.zoho.zohopulse.databinding.RichTextMenuLayoutBinding
import com.zoho.zohopulse.databinding.SocialCampaignLayoutBindingImpl
import com.zoho.zohopulse.databinding.GiveBadgeBottomsheetBinding
import com.zoho.zohopulse.databinding.LinkFeedLargeImgBinding
import com.zoho.zohopulse.databinding.GroupDetailTabBinding
import com.zoho.zohopulse.databinding.ReportEntityBottomsheetBinding
import com.zoho.zohopulse.databinding.SwipeBadgeLayBinding
import com.zoho.zohopulse.databinding.TownhallQuestionDetailLayoutBinding
import com.zoho.zohopulse.databinding.FragmentUserSelectionListBindingImpl

/** Which binding class each binding layout has (the glue the data-binding compiler would write). */
class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * Each value is a constructor reference taking (component, root view). mapOf keeps the listed
     * order, which is also the order getLayoutId searches. A layout missing from this map gets no
     * binding from this mapper.
     */
    private val binders: Map<Int, (DataBindingComponent?, View) -> ViewDataBinding> = mapOf(
        R.layout.fragment_privacy_settings to ::FragmentPrivacySettingsBindingImpl,
        R.layout.fragment_user_selection_list to ::FragmentUserSelectionListBindingImpl,
        R.layout.downloaded_files_list to ::DownloadedFilesListBinding,
        R.layout.activity_user_time_log to ::ActivityUserTimeLogBinding,
        R.layout.report_entity_bottomsheet to ::ReportEntityBottomsheetBinding,
        R.layout.give_badge_bottomsheet to ::GiveBadgeBottomsheetBinding,
        R.layout.swipe_badge_lay to ::SwipeBadgeLayBinding,
        R.layout.create_group_layout to ::CreateGroupLayoutBinding,
        R.layout.group_detail_tab to ::GroupDetailTabBinding,
        R.layout.fragment_comments to ::FragmentCommentsBinding,
        R.layout.link_feed_large_img to ::LinkFeedLargeImgBinding,
        R.layout.file_attachment_template to ::FileAttachmentTemplateBinding,
        R.layout.best_answer_layout to ::BestAnswerLayoutBinding,
        R.layout.stream_question_detail_layout to ::StreamQuestionDetailLayoutBinding,
        R.layout.townhall_question_detail_layout to ::TownhallQuestionDetailLayoutBinding,
        R.layout.broadcast_redirect_layout to ::BroadcastRedirectLayoutBinding,
        R.layout.articles_comment_list to ::ArticlesCommentListBinding,
        R.layout.social_campaign_layout to ::SocialCampaignLayoutBindingImpl,
        R.layout.rich_text_menu_layout to ::RichTextMenuLayoutBinding,
        R.layout.broadcast_toolbar to ::BroadcastToolbarBinding,
        R.layout.attachment_bottom_sheet to ::AttachmentBottomSheetBinding,
        R.layout.attachment_grid_layout to ::AttachmentGridLayoutBinding,
        R.layout.create_toolbar_layout to ::CreateToolbarLayoutBinding,
        R.layout.fragment_report_moderation to ::FragmentReportModerationBindingImpl,
        R.layout.no_items_layout to ::NoItemsLayoutBinding,
        R.layout.report_entity_item_layout to ::ReportEntityItemLayoutBinding,
        R.layout.reported_user_item_layout to ::ReportedUserItemLayoutBinding,
    )

    /**
     * An unknown id gives null instead of throwing. Otherwise each call builds a fresh binding,
     * and that constructor maps the view tree and schedules the first bind.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        binders[layoutId]?.invoke(component, view)

    override fun getLayoutId(tag: String): Int {
        // Strips the "layout/" prefix, then the last underscore and everything after it:
        // "layout/fragment_comments_0" gives "fragment_comments". A tag with no underscore keeps
        // its whole remainder.
        val name = tag.removePrefix("layout/").substringBeforeLast('_')
        // Compares that name with the field name of each mapped id in turn and returns the first
        // match, or 0 when none matches.
        return binders.keys.firstOrNull { resourceName(it) == name } ?: 0
    }

    /**
     * Reflects over every field of R.layout on each call; the field whose static int value equals
     * layoutId supplies the name. first throws NoSuchElementException when no field holds the id.
     */
    private fun resourceName(layoutId: Int): String =
        R.layout::class.java.fields.first { it.getInt(null) == layoutId }.name
}
