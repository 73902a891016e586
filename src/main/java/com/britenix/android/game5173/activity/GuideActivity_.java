/*
 * Subclass of GuideActivity that binds its views through the AndroidAnnotations notifier and then
 * runs afterviews. onCreate registers this object with its own OnViewChangedNotifier and restores
 * the previous notifier after super.onCreate. It then sets the guide layout. Each setContentView
 * calls onViewChanged, which looks up the pager and the dots before calling afterviews.
 * IntentBuilder_ builds the Intent that starts this class from a Context or from a support
 * Fragment.
 */
package com.britenix.android.game5173.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.britenix.android.game5173.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuideActivity_
    extends GuideActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the registration in
        // init_ lands on this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; onViewChanged, and so afterviews, is triggered from
        // here once the layout exists.
        setContentView(R.layout.activity_guide);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds the views and runs afterviews again, which rebuilds the
        // pages.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final View findViewById(int id) {
        // HasViews wants a plain View; the framework's findViewById is generic.
        return super.findViewById(id);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Android 1.5 reports no SDK_INT, treat it as level 3
        int sdkVersion = Build.VERSION.RELEASE.startsWith("1.5") ? 3 : Build.VERSION.SDK_INT;
        // On those old versions Back calls onBackPressed first. The key then still reaches
        // GuideActivity.onKeyDown, which consumes it when type is 0.
        if (sdkVersion < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        dot03 = ((View) hasViews.findViewById(R.id.dot03));
        dot04 = ((View) hasViews.findViewById(R.id.dot04));
        dot01 = ((View) hasViews.findViewById(R.id.dot01));
        // viewPager must be set before afterviews, whose initView gives it the adapter.
        viewPager = ((ViewPager) hasViews.findViewById(R.id.view_pager));
        dot02 = ((View) hasViews.findViewById(R.id.dot02));
        afterviews();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private Fragment fragmentSupport_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // The builder adds no extras, so an activity started from it gets type 0 unless the
            // caller adds one to the Intent from get().
            intent_ = new Intent(context, GuideActivity_.class);
        }

        public IntentBuilder_(Fragment fragmentSupport) {
            fragmentSupport_ = fragmentSupport;
            // getActivity() supplies the context, so the fragment needs to be attached.
            context_ = fragmentSupport.getActivity();
            intent_ = new Intent(context_, GuideActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // A fragment receives the result first. A plain Context that is not an Activity cannot
            // receive one, so the activity is then started without a request code.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    context_.startActivity(intent_);
                }
            }
        }

    }

}
