/*
 * Pages a fixed list of prebuilt views in a ViewPager for WelcomeActivity, and each page's key
 * object is the view itself. When a page is instantiated, its position picks one of four setup
 * methods, which find that page's frame and register this adapter as its click handler. Clicking
 * the first three frames calls the activity's setItem with 0, 1 or 2, and clicking the fourth
 * calls startmainapp. Pages at positions past 3 are added with no click setup.
 */
package com.dordevio.pinyincards.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.activity.WelcomeActivity;

import java.util.List;

public class XuanjiViewAdapter extends PagerAdapter implements View.OnClickListener {
    private WelcomeActivity mContext;
    /**
     * The same view objects are added and removed again as pages are created and destroyed, so
     * each view must have no parent when it is added.
     */
    private List<View> mListViews;
    private ImageView startButton;
    private FrameLayout frameLayout1,frameLayout2,frameLayout3,frameLayout4;
    /**
     * Page indices that initView matches; a frame on a page at any other index gets no listener.
     */
    private static final int PAGE_ONE = 0;
    private static final int PAGE_TWO = 1;
    private static final int PAGE_THREE = 2;
    private static final int PAGE_FOUR = 3;


    public XuanjiViewAdapter(WelcomeActivity mContext, List<View> mListViews) {
        this.mContext = mContext;
        this.mListViews = mListViews;
        System.out.println("ll==========="+mListViews.size());
    }

    @Override
    public int getCount() {
        if (mListViews.size() == 0)
            return 0;
        return mListViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, taking it from the list by position.
        container.removeView(mListViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inserted at child index 0, and returning the view itself lets
        // isViewFromObject match it by identity.
        container.addView(mListViews.get(position), 0);
        // Listeners are attached again on every instantiation, so a page that was destroyed and
        // rebuilt during swiping stays clickable.
        initView(mListViews.get(position), position);
        return mListViews.get(position);
    }

    public void initView(View view, int position) {
        switch (position) {
            case PAGE_ONE:
                initOne(view);
                break;
            case PAGE_TWO:
                initTwo(view);
                break;
            case PAGE_THREE:
                initThree(view);
                break;
            case PAGE_FOUR:
                initFour(view);
                break;
        }

    }

    public void initOne(View view) {
        frameLayout1 = (FrameLayout) view.findViewById(R.id.frame_1);
        frameLayout1.setOnClickListener(this);
    }

    public void initTwo(View view) {
        frameLayout2 = (FrameLayout) view.findViewById(R.id.frame_2);
        frameLayout2.setOnClickListener(this);

    }



    private void initThree(View view) {
        frameLayout3 = (FrameLayout) view.findViewById(R.id.frame_3);
        frameLayout3.setOnClickListener(this);
    }

    private void initFour(View view) {
        frameLayout4 = (FrameLayout) view.findViewById(R.id.frame_4);
        frameLayout4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id works because all four frames share this one listener.
        switch (v.getId()){
            case R.id.frame_1:
                mContext.setItem(0);
                break;
            case R.id.frame_2:
                mContext.setItem(1);
                break;
            case R.id.frame_3:
                mContext.setItem(2);
                break;
            case R.id.frame_4:
                mContext.startmainapp();
                break;
        }
    }



    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check pairs with instantiateItem, which returns the page view as its own
        // key.
        return view == object;
    }

}
