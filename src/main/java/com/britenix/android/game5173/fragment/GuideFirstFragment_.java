/*
 * Supplies the first guide page's view to its base fragment and binds its images from that view.
 * onCreate installs this instance's notifier and registers the fragment with it. onCreateView then
 * stores the base's view in rootView, or inflates the first-page layout. onViewCreated fires the
 * notifier, which calls onViewChanged with this fragment, so every lookup goes through the
 * overridden findViewById against rootView.
 */
package com.britenix.android.game5173.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.britenix.android.game5173.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the first guide page's six images from its layout and then starts their animation.
 */
public final class GuideFirstFragment_
  extends GuideFirstFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * Owned by this instance; only listeners registered while it is installed during onCreate are
   * called back from onViewCreated.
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
    // Putting the earlier notifier back keeps later registrations by other objects out of this
    // fragment's notifier.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public final View findViewById(int id)
  {
    // Before onCreateView has stored a view, lookups return null instead of throwing.
    if (this.rootView == null) {
      return null;
    }
    return this.rootView.findViewById(id);
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    // The base view wins when it is non-null. The layout is inflated with attachToRoot false
    // because the fragment manager adds the returned view to the container itself.
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.fragment_guide_first_pager, container, false);
    }
    return this.rootView;
  }
  
  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super so the base's onViewCreated finishes before the image fields are assigned.
    this.onViewChangedNotifier.notifyViewChanged(this);
  }
  
  @Override
  public final void onViewChanged(HasViews hasViews)
  {
    this.firstImage = ((ImageView)hasViews.findViewById(R.id.iv_one));
    this.fourthImage = ((ImageView)hasViews.findViewById(R.id.iv_four));
    this.sixthImage = ((ImageView)hasViews.findViewById(R.id.iv_six));
    this.fifthImage = ((ImageView)hasViews.findViewById(R.id.iv_five));
    this.secondImage = ((ImageView)hasViews.findViewById(R.id.iv_two));
    this.thirdImage = ((ImageView)hasViews.findViewById(R.id.iv_three));
    // startAnimation runs only after all six images are assigned.
    startAnimation();
  }
}
