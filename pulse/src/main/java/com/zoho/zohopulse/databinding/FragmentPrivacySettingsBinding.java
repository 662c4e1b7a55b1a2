/*
 * Declares the privacy settings views as public fields and stores the isPin value, while a
 * subclass finds the views and implements setIsPin. The views arrive through the constructor in
 * the order of its parameters. setVariable turns a BR.isPin call into setIsPin, and getIsPin
 * returns the stored field. Unlike the other bindings here, it extends ViewDataBinding directly,
 * so its constructor also takes a local field count.
 */
package com.zoho.zohopulse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zoho.zohopulse.viewutils.CustomTextView;

/**
 * Holds the views of fragment_privacy_settings and its one variable, isPin (the app lock: null
 * none, true PIN, false password). FragmentPrivacySettingsBindingImpl binds them.
 */
public abstract class FragmentPrivacySettingsBinding extends ViewDataBinding {
    /**
     * A Group changes the visibility of every view it references at once, so analyticsGroup and
     * textCopyGroup let one call show or hide all of their views.
     */
    @NonNull
    public final Group analyticsGroup;
    @NonNull
    public final CustomTextView appLock;
    @NonNull
    public final CustomTextView appLockDesc;
    @NonNull
    public final View appLockLine;
    @NonNull
    public final CustomTextView appLockType;
    @NonNull
    public final ImageView backBtn;
    @NonNull
    public final CustomTextView closeAccount;
    @NonNull
    public final CustomTextView closeAccountDesc;
    @NonNull
    public final View closeAccountLine;
    @NonNull
    public final CustomTextView crashReportDesc;
    @NonNull
    public final Switch crashReportSwitch;
    @NonNull
    public final View crashStatLine;
    @NonNull
    public final CustomTextView enableCrashReportLabel;
    @NonNull
    public final CustomTextView includeEmailDesc;
    @NonNull
    public final CustomTextView includeEmailLabel;
    @NonNull
    public final Switch includeEmailSwitch;
    @NonNull
    public final View lineAnalytics;
    @NonNull
    public final View lineTextCopy;
    @NonNull
    public final CustomTextView privacyPolicy;
    @NonNull
    public final ScrollView scrollview;
    @NonNull
    public final ConstraintLayout scrollviewChild;
    @NonNull
    public final Switch shareUsageStatSwitch;
    @NonNull
    public final CustomTextView termsOfService;
    @NonNull
    public final CustomTextView textCopyDesc;
    @NonNull
    public final Group textCopyGroup;
    @NonNull
    public final CustomTextView textCopyOption;
    @NonNull
    public final Switch textCopySwitch;
    /**
     * toolBar is typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View toolBar;
    @NonNull
    public final CustomTextView usageStatDesc;
    @NonNull
    public final CustomTextView usageStatLabel;
    @NonNull
    public final View usageStatLine;
    @NonNull
    public final View viewTextCopy;

    @Bindable
    protected Boolean mIsPin;

    /**
     * Every view argument is stored as given, so each field holds exactly what the caller passes.
     * _localFieldCount goes straight to ViewDataBinding, which uses it to size its tracking of
     * observable fields.
     */
    protected FragmentPrivacySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Group analyticsGroup,
            CustomTextView appLock,
            CustomTextView appLockDesc,
            View appLockLine,
            CustomTextView appLockType,
            ImageView backBtn,
            CustomTextView closeAccount,
            CustomTextView closeAccountDesc,
            View closeAccountLine,
            CustomTextView crashReportDesc,
            Switch crashReportSwitch,
            View crashStatLine,
            CustomTextView enableCrashReportLabel,
            CustomTextView includeEmailDesc,
            CustomTextView includeEmailLabel,
            Switch includeEmailSwitch,
            View lineAnalytics,
            View lineTextCopy,
            CustomTextView privacyPolicy,
            ScrollView scrollview,
            ConstraintLayout scrollviewChild,
            Switch shareUsageStatSwitch,
            CustomTextView termsOfService,
            CustomTextView textCopyDesc,
            Group textCopyGroup,
            CustomTextView textCopyOption,
            Switch textCopySwitch,
            View toolBar,
            CustomTextView usageStatDesc,
            CustomTextView usageStatLabel,
            View usageStatLine,
            View viewTextCopy) {
        super(_bindingComponent, _root, _localFieldCount);
        this.analyticsGroup = analyticsGroup;
        this.appLock = appLock;
        this.appLockDesc = appLockDesc;
        this.appLockLine = appLockLine;
        this.appLockType = appLockType;
        this.backBtn = backBtn;
        this.closeAccount = closeAccount;
        this.closeAccountDesc = closeAccountDesc;
        this.closeAccountLine = closeAccountLine;
        this.crashReportDesc = crashReportDesc;
        this.crashReportSwitch = crashReportSwitch;
        this.crashStatLine = crashStatLine;
        this.enableCrashReportLabel = enableCrashReportLabel;
        this.includeEmailDesc = includeEmailDesc;
        this.includeEmailLabel = includeEmailLabel;
        this.includeEmailSwitch = includeEmailSwitch;
        this.lineAnalytics = lineAnalytics;
        this.lineTextCopy = lineTextCopy;
        this.privacyPolicy = privacyPolicy;
        this.scrollview = scrollview;
        this.scrollviewChild = scrollviewChild;
        this.shareUsageStatSwitch = shareUsageStatSwitch;
        this.termsOfService = termsOfService;
        this.textCopyDesc = textCopyDesc;
        this.textCopyGroup = textCopyGroup;
        this.textCopyOption = textCopyOption;
        this.textCopySwitch = textCopySwitch;
        this.toolBar = toolBar;
        this.usageStatDesc = usageStatDesc;
        this.usageStatLabel = usageStatLabel;
        this.usageStatLine = usageStatLine;
        this.viewTextCopy = viewTextCopy;
    }

    @Nullable
    public Boolean getIsPin() {
        // Returns the field as it stands, which is null until a value is stored.
        return mIsPin;
    }

    /**
     * This is abstract, so what is stored and which views change for a new value is up to the
     * subclass; setVariable reaches it for BR.isPin.
     */
    public abstract void setIsPin(@Nullable Boolean isPin);

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false at once. For BR.isPin the value is cast to Boolean, so null
        // passes through and a value of another type throws ClassCastException before setIsPin
        // runs.
        if (variableId != com.zoho.zohopulse.client.BR.isPin) return false;
        setIsPin((Boolean) variable);
        return true;
    }
}
