/*
 * Supplies the fourth guide page's view to its base fragment, binds the four images and the
 * button, and attaches the button's click handler. onCreate registers this fragment with a
 * notifier owned by this instance. onCreateView keeps the base's view or inflates the fourth-page
 * layout into rootView. onViewCreated makes the notifier call onViewChanged, whose lookups all
 * resolve against rootView through the overridden findViewById.
 */
package com.britenix.android.game5173.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.britenix.android.game5173.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuideFourthFragment_
  extends GuideFourthFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * Per-instance notifier; it is installed only around super.onCreate, so it collects just this
   * fragment's registration.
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
    // Restores whichever notifier was current before, so nesting with other fragments' creation
    // keeps each listener with its own notifier.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public final View findViewById(int id)
  {
    // Lookups before onCreateView yield null.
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
      // Inflated without attaching, because the fragment manager places the returned view in the
      // container.
      this.rootView = inflater.inflate(R.layout.fragment_guide_fourth_pager, container, false);
    }
    return this.rootView;
  }
  
  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Notifies only after the base onViewCreated has run.
    this.onViewChangedNotifier.notifyViewChanged(this);
  }
  
  @Override
  public final void onViewChanged(HasViews hasViews)
  {
    this.gotoButton = ((Button)hasViews.findViewById(R.id.bt_goto));
    this.leftTwoImage = ((ImageView)hasViews.findViewById(R.id.iv_left_two));
    this.rightOneImage = ((ImageView)hasViews.findViewById(R.id.iv_right_one));
    this.rightTwoImage = ((ImageView)hasViews.findViewById(R.id.iv_right_two));
    this.leftOneImage = ((ImageView)hasViews.findViewById(R.id.iv_left_one));
    // The button is looked up again for the listener. Without a bt_goto view nothing is wired and
    // no exception is thrown; a click calls finishGuide.
    View gotoView = hasViews.findViewById(R.id.bt_goto);
    if (gotoView != null) {
      gotoView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          GuideFourthFragment_.this.finishGuide();
        }
      });
    }
  }
}
