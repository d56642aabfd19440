package com.prirelio.fragment;

/** Told the page a ViewPagerIndicator moved to, by a tap on a title or a swipe. */
public interface MyPagerChangeListener {
    void onPageChange(int position);
}
