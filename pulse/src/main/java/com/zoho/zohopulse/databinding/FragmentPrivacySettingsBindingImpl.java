/*
 * Binds the privacy-settings layout. It maps 33 views into the base binding's fields and sets two
 * things from a nullable Boolean and from resources: the app-lock label and the visibility of
 * three close-account views. setIsPin stores the value, marks a dirty bit and requests a rebind.
 * executeBindings then snapshots and clears mDirtyFlags under the object's lock and updates only
 * the views whose bits were set. Bit 0x1 means the Boolean changed and bit 0x2 means a full
 * rebind, so the label follows either bit while the visibilities are recomputed only on a full
 * rebind.
 */
package com.zoho.zohopulse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zoho.zohopulse.client.R;

public class FragmentPrivacySettingsBindingImpl extends FragmentPrivacySettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to their slots (5 to 32) in the bindings array. Slot 0 is the root, and slots
     * 1 to 4 are filled by mapBindings without an entry here; the constructor clears their tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar, 5);
        sViewsWithIds.put(R.id.back_btn, 6);
        sViewsWithIds.put(R.id.scrollview, 7);
        sViewsWithIds.put(R.id.scrollview_child, 8);
        sViewsWithIds.put(R.id.app_lock, 9);
        sViewsWithIds.put(R.id.app_lock_desc, 10);
        sViewsWithIds.put(R.id.app_lock_line, 11);
        sViewsWithIds.put(R.id.view_text_copy, 12);
        sViewsWithIds.put(R.id.text_copy_option, 13);
        sViewsWithIds.put(R.id.text_copy_switch, 14);
        sViewsWithIds.put(R.id.text_copy_desc, 15);
        sViewsWithIds.put(R.id.line_text_copy, 16);
        sViewsWithIds.put(R.id.text_copy_group, 17);
        sViewsWithIds.put(R.id.privacy_policy, 18);
        sViewsWithIds.put(R.id.terms_of_service, 19);
        sViewsWithIds.put(R.id.analytics_group, 20);
        sViewsWithIds.put(R.id.usage_stat_label, 21);
        sViewsWithIds.put(R.id.share_usage_stat_switch, 22);
        sViewsWithIds.put(R.id.usage_stat_desc, 23);
        sViewsWithIds.put(R.id.usage_stat_line, 24);
        sViewsWithIds.put(R.id.enable_crash_report_label, 25);
        sViewsWithIds.put(R.id.crash_report_switch, 26);
        sViewsWithIds.put(R.id.crash_report_desc, 27);
        sViewsWithIds.put(R.id.crash_stat_line, 28);
        sViewsWithIds.put(R.id.include_email_label, 29);
        sViewsWithIds.put(R.id.include_email_switch, 30);
        sViewsWithIds.put(R.id.include_email_desc, 31);
        sViewsWithIds.put(R.id.line_analytics, 32);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentPrivacySettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into an array of 33 slots, indices 0 through 32, where
        // 32 is the largest index mapped in sViewsWithIds or used by the constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private FragmentPrivacySettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The positional arguments must follow the base constructor's parameter order, and each
        // cast names the slot it reads (for example back_btn, mapped to 6, is passed as an
        // ImageView). The 0 means no observable fields are tracked, which is why onFieldChange has
        // nothing to handle.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Group) bindings[20]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[9]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[10]
            , (android.view.View) bindings[11]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[2]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[3]
            , (android.view.View) bindings[4]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[27]
            , (android.widget.Switch) bindings[26]
            , (android.view.View) bindings[28]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[25]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[31]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[29]
            , (android.widget.Switch) bindings[30]
            , (android.view.View) bindings[32]
            , (android.view.View) bindings[16]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[18]
            , (android.widget.ScrollView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.Switch) bindings[22]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[19]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[15]
            , (androidx.constraintlayout.widget.Group) bindings[17]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[13]
            , (android.widget.Switch) bindings[14]
            , (android.view.View) bindings[5]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[23]
            , (com.zoho.zohopulse.viewutils.CustomTextView) bindings[21]
            , (android.view.View) bindings[24]
            , (android.view.View) bindings[12]
            );
        // Clears the tags on the four expression-bound views and the root; setRootTag then
        // associates the root view with this binding.
        this.appLockType.setTag(null);
        this.closeAccount.setTag(null);
        this.closeAccountDesc.setTag(null);
        this.closeAccountLine.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starting with bit 0x2 forces the first executeBindings to set the label and all three
        // visibilities even if setIsPin is never called. Because mIsPin is still null then, the
        // label shows the none string.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops any pending 0x1. Bit 0x2 alone already makes
                // every branch in executeBindings run, because the label checks mask 0x3 and the
                // visibilities check 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones starting value of the field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setIsPin(@Nullable java.lang.Boolean IsPin) {
        // The field is written before the dirty bit is set, so the pass that sees 0x1 reads the
        // new value. notifyPropertyChanged informs registered property observers, and
        // requestRebind schedules executeBindings.
        this.mIsPin = IsPin;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(91);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so no field change ever calls
        // for a rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock. A setIsPin call made during this pass sets a fresh
        // bit in mDirtyFlags, and the next pass handles it instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isPin = mIsPin;
        java.lang.String isPinAndroidXDatabin = null;
        boolean isPinNull = false;
        int isPinZohoconnectJConnectJConnectDebugZohoConnectDebugAndroidVisibility8 = 0;
        int androidxDatabindingJAndroidVisibility8 = 0;
        java.lang.String appLockTextViewAndroidxDatabinding = null;
        int isPinZohoconnectAndroidVisibility8 = 0;

        // isPinNull is worked out whenever bit 0x1 or 0x2 is set. Bit 0x80000 marks the null case
        // and 0x40000 the non-null case, and 0x40000 later decides whether the Boolean is unboxed.
        if ((dirtyFlags & 0x3L) != 0) {
                    isPinNull = (isPin) == (null);
            if ((dirtyFlags & 0x3L) != 0) {
                if(isPinNull) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
        }
        // The three visibilities depend only on resources, not on mIsPin, so they are computed
        // only on a full rebind. Each compares the fixed package string with up to four string
        // resources, read through that view's own Resources. For example, if only the third
        // resource matches, the || chain stops after three lookups and yields VISIBLE; if none
        // match, all four are read and the view gets GONE.
        if ((dirtyFlags & 0x2L) != 0) {
                    // The close-account views are shown only when this build's package matches one of the app ids
                    isPinZohoconnectJConnectJConnectDebugZohoConnectDebugAndroidVisibility8 = "com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.zoho_connect_debug)) || "com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.j_connect)) || "com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.j_connect_debug)) ? android.view.View.VISIBLE : android.view.View.GONE;
                    androidxDatabindingJAndroidVisibility8 = "com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.zoho_connect_debug)) || "com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.j_connect)) || "com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.j_connect_debug)) ? android.view.View.VISIBLE : android.view.View.GONE;
                    isPinZohoconnectAndroidVisibility8 = "com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.zoho_connect_debug)) || "com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.j_connect)) || "com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.j_connect_debug)) ? android.view.View.VISIBLE : android.view.View.GONE;
            // Flag bits record which branch each expression took
            if ((dirtyFlags & 0x2L) != 0) {
                // Each check repeats a prefix of the same || chain (one, two, three or four
                // resources) for one of the three views, and its bit records whether that prefix
                // matched. The bits go only into the local dirtyFlags copy and do not change the
                // visibility values already computed above.
                if("com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.zoho_connect))) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if("com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.zoho_connect))) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if("com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.zoho_connect))) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if("com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.zoho_connect_debug))) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if("com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.zoho_connect_debug))) {
                        dirtyFlags |= 0x8000000L;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if("com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.zoho_connect_debug))) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if("com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.zoho_connect_debug)) || "com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.j_connect))) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if("com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.zoho_connect_debug)) || "com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.j_connect))) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if("com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.zoho_connect_debug)) || "com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.j_connect))) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if("com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.zoho_connect_debug)) || "com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.j_connect)) || "com.zoho.zohopulse.client".equals(closeAccount.getResources().getString(R.string.j_connect_debug))) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if("com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.zoho_connect_debug)) || "com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.j_connect)) || "com.zoho.zohopulse.client".equals(closeAccountLine.getResources().getString(R.string.j_connect_debug))) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            if ((dirtyFlags & 0x2L) != 0) {
                if("com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.zoho_connect)) || "com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.zoho_connect_debug)) || "com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.j_connect)) || "com.zoho.zohopulse.client".equals(closeAccountDesc.getResources().getString(R.string.j_connect_debug))) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
        }

        // Reached only when mIsPin was non-null at the start of this pass, so safeUnbox gets a
        // real Boolean. TRUE picks the lock_pin string and FALSE picks lock_password, with bits
        // 0x20000000 and 0x10000000 recording which.
        if ((dirtyFlags & 0x40000L) != 0) {
            boolean isPinUnboxed = ViewDataBinding.safeUnbox(isPin);
            if ((dirtyFlags & 0x40000L) != 0) {
                if(isPinUnboxed) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }
            appLockTextViewAndroidxDatabinding = isPinUnboxed ? appLockType.getResources().getString(R.string.lock_pin) : appLockType.getResources().getString(R.string.lock_password);
        }

        // Final label: null maps to the none string, and any other value to the string chosen
        // above. For example, setIsPin(Boolean.FALSE) gives isPinNull false, sets bit 0x40000,
        // unboxes to false and yields the lock_password text.
        if ((dirtyFlags & 0x3L) != 0) {
            if(isPinNull) {
                isPinAndroidXDatabin = appLockType.getResources().getString(R.string.none);
            }
            else {
                isPinAndroidXDatabin = appLockTextViewAndroidxDatabinding;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // TextViewBindingAdapter.setText compares the new text with the current text and skips
            // the write when they are equal.
            TextViewBindingAdapter.setText(this.appLockType, isPinAndroidXDatabin);
        }
        // Applied only on a full rebind, so calling setIsPin alone leaves the three close-account
        // views as they are.
        if ((dirtyFlags & 0x2L) != 0) {
            this.closeAccount.setVisibility(androidxDatabindingJAndroidVisibility8);
            this.closeAccountDesc.setVisibility(isPinZohoconnectJConnectJConnectDebugZohoConnectDebugAndroidVisibility8);
            this.closeAccountLine.setVisibility(isPinZohoconnectAndroidVisibility8);
        }
    }
    /**
     * Starts with every bit set, and the constructor's invalidateAll then replaces it with 0x2.
     * Every read and write of it happens inside synchronized(this).
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;

}
