/*
 * Declares the abstract binding for the report-moderation layout. It holds five view fields (an
 * included blank-state binding, a container, a progress bar, a list and a swipe-refresh wrapper),
 * set once by the constructor, and five @Bindable variables that concrete subclasses handle
 * through the abstract setters. The static inflate methods build the binding from the layout
 * resource, so callers get the views without looking them up.
 */
package com.zoho.zohopulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.main.reportmoderation.ui.main.ReportEntityRecyclerViewAdapter;
import com.zoho.zohopulse.main.reportmoderation.ui.main.ReportEntityViewModel;

public abstract class FragmentReportModerationBinding extends ViewDataBinding {
  @NonNull
  public final NoItemsLayoutBinding blankStateLayout;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @Bindable
  protected ReportEntityRecyclerViewAdapter mAdapter;

  @Bindable
  protected Boolean mIsEmpty;

  @Bindable
  protected Boolean mIsLoading;

  @Bindable
  protected String mType;

  @Bindable
  protected ReportEntityViewModel mViewmodel;

  protected FragmentReportModerationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NoItemsLayoutBinding blankStateLayout, ConstraintLayout constraintLayout,
      ProgressBar progressBar, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
    // _localFieldCount tells the base class how many observable fields a subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.blankStateLayout = blankStateLayout;
    this.constraintLayout = constraintLayout;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public static FragmentReportModerationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the app-wide default DataBindingComponent, which is null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentReportModerationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout resource and returns the binding typed as this class;
    // attachToRoot has LayoutInflater's usual meaning.
    return ViewDataBinding.<FragmentReportModerationBinding>inflateInternal(inflater, R.layout.fragment_report_moderation, root, attachToRoot, component);
  }

  /**
   * Implemented by a concrete subclass; each setter is annotated to accept null.
   */
  public abstract void setAdapter(@Nullable ReportEntityRecyclerViewAdapter Adapter);

  public abstract void setIsEmpty(@Nullable Boolean IsEmpty);

  public abstract void setIsLoading(@Nullable Boolean IsLoading);

  public abstract void setType(@Nullable String Type);

  public abstract void setViewmodel(@Nullable ReportEntityViewModel Viewmodel);
}
