/*
 * Shows a swipeable gallery of images whose URLs arrive in the launching intent, with a row of
 * small dots marking the current page. onCreate builds one dot and one PhotoView per URL up front
 * and starts a background load into each view. It then gives the views to the pager through
 * equAdapter, which only attaches and detaches the prebuilt views. EqPageChangeListener moves the
 * focused dot on each page selection, so onCreate registers it before setting the starting page.
 */
package com.britenix.android.game5173.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velratro.android.Chatwidget.PhotoView;
import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.image.ImageLoadTask;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;

import java.util.ArrayList;
import java.util.List;

public class ProductEquimentShowImage extends BaseActivity{
    
    private ViewPager viewpager = null;
    /**
     * One dot view per URL, in URL order; onPageSelected picks from this list by page number.
     */
    private List<View> listDots;
    private int oldPosition = -1;//记录上一次点的位置   
    /**
     * Prebuilt page views, matched by index to originalurl; the adapter hands out these same
     * instances, so a page keeps its loaded image when it is swiped away and back.
     */
    private List<PhotoView> imageViews;
    private ArrayList<String> originalurl ;
    private int curindex;
    private equAdapter adapter;
    /**
     * Holds only the task started last in the loop below.
     */
    private ImageLoadTask loadingUrl;
    private LayoutInflater inflater;
    private ProgressBar pb;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equimentimagelayout);
        
        ActivityManagerTool.getInstance().addActivity(this);
        
        inflater = this.getLayoutInflater();    
        viewpager = (ViewPager)findViewById(R.id.viewpager);
        pb = (ProgressBar)findViewById(R.id.pro);
        // The launching intent must carry an "orlist" string list; its size sets the number of
        // dots, pages and load tasks.
        originalurl =  this.getIntent().getExtras().getStringArrayList("orlist");
        
        listDots = new ArrayList<View>();
        ViewGroup group = (ViewGroup) findViewById(R.id.dotviews);   
        for (int i = 0; i < originalurl.size(); i++) {   
            
            View v = new View(this);
            // LayoutParams take raw pixels, so each dot is 10x10 pixels with a 10-pixel left gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10,10);
            params.leftMargin = 10;
            
            v.setLayoutParams(params);   
            v.setBackgroundResource(R.drawable.dot_normal);
            group.addView(v);   
            listDots.add(v);   
      }   
        
        imageViews = new ArrayList<PhotoView>();
        for (int i = 0; i < originalurl.size(); i++) {   
            PhotoView imageView = new PhotoView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Every load task is given the same progress bar pb.
            loadingUrl = new ImageLoadTask(imageView, pb);
            loadingUrl.execute(originalurl.get(i));
            imageViews.add(imageView);
      }   
        // Starting page from the "cposition" extra, 0 when absent.
        int position = this.getIntent().getIntExtra("cposition", 0);
        
        adapter = new equAdapter(originalurl, this);
        viewpager.setAdapter(adapter);
        EqPageChangeListener listener = new EqPageChangeListener();
        viewpager.setOnPageChangeListener(listener);
        viewpager.setCurrentItem(position);
        // Page 0 is already selected after setAdapter, so no callback comes for it.
        if (viewpager.getCurrentItem() == 0) {
            listener.onPageSelected(0);
        }
    }

    /**
     * 委托OnPageChangeListener类监听事件
     */
    class EqPageChangeListener implements ViewPager.OnPageChangeListener
    {
        
        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }
        
        @Override
        public void onPageSelected(int position)
        {
            // The modulo keeps the index inside the dot list, which here has as many entries as
            // there are pages.
            curindex = position;
            
            if (listDots.size() != 0) {   
                int newPosition = curindex % listDots.size();   
                // If the dot to focus is the one remembered, oldPosition steps back so the reset
                // below does not undo the new focus; e.g. old 2 and new 2 give old 1, so dot 2 is
                // focused and dot 1 reset.
                if(newPosition == oldPosition){   
                    oldPosition --;
                }
                

                View newDot = listDots.get(newPosition);   
                newDot.setBackgroundResource(R.drawable.dot_focused);
                
                // oldPosition is -1 before the first selection, and also after the step-back from
                // dot 0, so no dot is reset then.
                if(oldPosition>=0){
                    View oldDot = listDots.get(oldPosition);   
                    oldDot.setBackgroundResource(R.drawable.dot_normal);
                }
                
                oldPosition = newPosition;   
            }   
        }
    }
    
    
    class equAdapter extends PagerAdapter{

        private ArrayList<String> originalurl;
        private Context context;
        
        public equAdapter(ArrayList<String> originalurl,Context context) {
            this.originalurl = originalurl;
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count comes from the same URL list the activity built imageViews from, so the
            // sizes match.
            return originalurl.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, so identity comparison is enough.
            return arg0 == arg1;
        }

        /**
         * Only detaches the view; it stays in imageViews and instantiateItem attaches it again
         * later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {   
            ((ViewPager) container).removeView((View)object);
        }   
       
 
          
        @Override 
        public Object instantiateItem(View container, int position) {   
            ((ViewPager) container).addView(imageViews.get(position));   
            return imageViews.get(position);   
        }   

        
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No pager state is kept; restoreState ignores what it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void initPages() {
        
    }
    @Override
    public void onClickListener(View v) {
        
        
    }

    @Override
    public void getAccessSucCallback() {
        
        
    }
    

}
