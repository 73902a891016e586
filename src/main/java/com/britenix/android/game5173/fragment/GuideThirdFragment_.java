/*
 * Supplies the third guide page's view, binds its images and scroll view, and then sets the base's
 * scroll start. onCreate registers this fragment with a notifier held per instance. onCreateView
 * stores the base's view or the inflated third-page layout in rootView. onViewCreated fires the
 * notifier so onViewChanged runs against rootView through the overridden findViewById.
 */
package com.britenix.android.game5173.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.britenix.android.game5173.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuideThirdFragment_
  extends GuideThirdFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * Collects this fragment's listener during onCreate only.
   */
  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
  private View rootView;
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // Register this fragment as view listener while the base class is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    super.onCreate(savedInstanceState);
    // Restores the prior notifier after the base onCreate.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public final View findViewById(int id)
  {
    // No view yet means every lookup returns null.
    if (this.rootView == null) {
      return null;
    }
    return this.rootView.findViewById(id);
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView == null) {
      // Not attached here, because the fragment manager adds the returned view to the container.
      this.rootView = inflater.inflate(R.layout.fragment_guide_third_pager, container, false);
    }
    return this.rootView;
  }
  
  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Called after super, so the base setup precedes binding.
    this.onViewChangedNotifier.notifyViewChanged(this);
  }
  
  @Override
  public final void onViewChanged(HasViews hasViews)
  {
    this.animatedImage = ((ImageView)hasViews.findViewById(R.id.iv_view_one));
    this.contentImage = ((ImageView)hasViews.findViewById(R.id.iv_view));
    this.scrollView = ((ScrollView)hasViews.findViewById(R.id.sv_sv));
    // Must follow the contentImage assignment, since it reads contentImage.getTop(). It also sets
    // scrollStep, without which ticks would scroll by 0.
    initScrollPosition();
  }
}
