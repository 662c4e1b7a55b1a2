/*
 * Gives screen code typed, final references to the views of a social campaign form, passed in once
 * through the constructor. The form has a toolbar, title and URL fields, Facebook, LinkedIn and
 * Twitter check boxes, a rich-text description area with its own menu binding, and a searchable
 * user-group list. Besides those references, the only state is the protected view model field.
 * This class never writes that field. A concrete subclass supplies setViewmodel, which is the one
 * route for attaching a SocialCampaignViewModel to the layout.
 */
package com.zoho.zohopulse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.zohopulse.commonUtils.RichEditorScroll;
import com.zoho.zohopulse.socialcampaign.SocialCampaignViewModel;
import com.zoho.zohopulse.viewutils.CustomCheckBox;
import com.zoho.zohopulse.viewutils.CustomEditText;
import com.zoho.zohopulse.viewutils.CustomTextView;
import com.zoho.zohopulse.viewutils.richtexteditor.WebViewEnterHandler;

/**
 * Abstract, so callers get an instance only through a concrete subclass, which must implement
 * setViewmodel.
 */
public abstract class SocialCampaignLayoutBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout actionToolBar;
    @NonNull
    public final View bottomSpace;
    @NonNull
    public final CustomEditText campaignUrl;
    @NonNull
    public final CustomCheckBox facebookCheckBox;
    @NonNull
    public final CustomCheckBox linkedinCheckBox;
    @NonNull
    public final ImageView mandatoryRead;
    @NonNull
    public final ImageView moreOptionBtn;
    /**
     * This is a nested binding rather than a View, so the menu's own views are reached through its
     * fields.
     */
    @NonNull
    public final RichTextMenuLayoutBinding richTextMenuLayout;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final RichEditorScroll scrollview;
    @NonNull
    public final ConstraintLayout scrollviewChild;
    @NonNull
    public final CustomEditText searchEditText;
    @NonNull
    public final CustomTextView selectSocialPlatform;
    @NonNull
    public final CustomTextView selectedGroupName;
    @NonNull
    public final CustomTextView sharePost;
    @NonNull
    public final CustomEditText shareableTweetContent;
    @NonNull
    public final CustomTextView shareableTweetTitle;
    @NonNull
    public final CustomTextView statusListTitle;
    @NonNull
    public final CustomTextView taskDescLabel;
    /**
     * Despite its name, this is a WebViewEnterHandler. The plain-text field of a similar name
     * below is a separate CustomTextView, so the two must not be confused when editing the
     * description.
     */
    @NonNull
    public final WebViewEnterHandler taskDescTextView;
    @NonNull
    public final CustomTextView taskDescTextViewView;
    /**
     * As a ConstraintLayout Barrier, its position follows the views it references, so views
     * constrained to it shift when the description area changes height.
     */
    @NonNull
    public final Barrier taskDescViewBarrierBottom;
    @NonNull
    public final View taskDescViewLine;
    @NonNull
    public final CustomTextView titleCampaignUrl;
    @NonNull
    public final CustomEditText titleEditText;
    @NonNull
    public final CustomTextView titleText;
    @NonNull
    public final Toolbar toolBar;
    @NonNull
    public final RelativeLayout toolbarTitleLay;
    @NonNull
    public final CustomCheckBox twitterCheckBox;
    @NonNull
    public final RecyclerView userGroupList;
    @NonNull
    public final CardView userGroupsCard;
    /**
     * The Bindable annotation gives this field an id in the data binding system. Subclasses can
     * use that id to tell layout expressions that the view model changed. The field is protected
     * so a subclass's setViewmodel can assign it, and it stays null until that happens.
     */
    @Bindable
    protected SocialCampaignViewModel mViewmodel;

    protected SocialCampaignLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                          LinearLayout actionToolBar, View bottomSpace, CustomEditText campaignUrl,
                                          CustomCheckBox facebookCheckBox, CustomCheckBox linkedinCheckBox,
                                          ImageView mandatoryRead, ImageView moreOptionBtn,
                                          RichTextMenuLayoutBinding richTextMenuLayout,
                                          ConstraintLayout rootLayout, RichEditorScroll scrollview,
                                          ConstraintLayout scrollviewChild, CustomEditText searchEditText,
                                          CustomTextView selectSocialPlatform, CustomTextView selectedGroupName,
                                          CustomTextView sharePost, CustomEditText shareableTweetContent,
                                          CustomTextView shareableTweetTitle, CustomTextView statusListTitle,
                                          CustomTextView taskDescLabel, WebViewEnterHandler taskDescTextView,
                                          CustomTextView taskDescTextViewView,
                                          Barrier taskDescViewBarrierBottom, View taskDescViewLine,
                                          CustomTextView titleCampaignUrl, CustomEditText titleEditText,
                                          CustomTextView titleText, Toolbar toolBar,
                                          RelativeLayout toolbarTitleLay, CustomCheckBox twitterCheckBox,
                                          RecyclerView userGroupList,
                                          CardView userGroupsCard) {
        // The ViewDataBinding base is set up first with the binding component, the root view and
        // the count of observable local fields, before any view reference is stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.actionToolBar = actionToolBar;
        this.bottomSpace = bottomSpace;
        this.campaignUrl = campaignUrl;
        this.facebookCheckBox = facebookCheckBox;
        this.linkedinCheckBox = linkedinCheckBox;
        this.mandatoryRead = mandatoryRead;
        this.moreOptionBtn = moreOptionBtn;
        this.richTextMenuLayout = richTextMenuLayout;
        this.rootLayout = rootLayout;
        this.scrollview = scrollview;
        this.scrollviewChild = scrollviewChild;
        this.searchEditText = searchEditText;
        this.selectSocialPlatform = selectSocialPlatform;
        this.selectedGroupName = selectedGroupName;
        this.sharePost = sharePost;
        this.shareableTweetContent = shareableTweetContent;
        this.shareableTweetTitle = shareableTweetTitle;
        this.statusListTitle = statusListTitle;
        this.taskDescLabel = taskDescLabel;
        this.taskDescTextView = taskDescTextView;
        this.taskDescTextViewView = taskDescTextViewView;
        this.taskDescViewBarrierBottom = taskDescViewBarrierBottom;
        this.taskDescViewLine = taskDescViewLine;
        this.titleCampaignUrl = titleCampaignUrl;
        this.titleEditText = titleEditText;
        this.titleText = titleText;
        this.toolBar = toolBar;
        this.toolbarTitleLay = toolbarTitleLay;
        this.twitterCheckBox = twitterCheckBox;
        this.userGroupList = userGroupList;
        this.userGroupsCard = userGroupsCard;
    }

    /**
     * Null is accepted, so a caller can detach the view model. The body belongs to the concrete
     * subclass.
     */
    public abstract void setViewmodel(@Nullable SocialCampaignViewModel Viewmodel);
}
