/*
 * Builds one equal-width title per page and keeps the titles in step with a ViewPager. A tap on a
 * title moves the pager, and each page the pager selects is highlighted and passed to an optional
 * listener. Titles must be set before setViewPager, since highlighting only colours children that
 * already exist.
 */
package com.prirelio.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/** The tab titles over a ViewPager: the current page's title stands out, a tap on one opens it. */
public class ViewPagerIndicator extends LinearLayout {
    private ViewPager viewPager;
    private MyPagerChangeListener pagerChangeListener;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabItemTitles(List<String> titles) {
        // Rebuilds all titles. Each gets width 0 and weight 1, so three titles each take a third
        // of the row.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // Copied into a final local so that each click listener keeps its own page.
            final int page = i;
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(17);
            title.setPadding(0, 24, 0, 24);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null)
                        viewPager.setCurrentItem(page);
                }
            });
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setViewPager(ViewPager pager, int page) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
                if (pagerChangeListener != null)
                    pagerChangeListener.onPageChange(position);
            }
        });
        pager.setCurrentItem(page);
        // Highlighted directly as well, because the pager reports no selection when the page is
        // already current.
        highlight(page);
    }

    public void setOnMyPagerChangeListener(MyPagerChangeListener listener) {
        pagerChangeListener = listener;
    }

    private void highlight(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds as long as only setTabItemTitles adds children.
            TextView title = (TextView) getChildAt(i);
            title.setBackgroundColor(i == page ? 0xff2b6cb0 : 0xffe2e8f0);
            title.setTextColor(i == page ? 0xffffffff : 0xff2d3748);
        }
    }
}
