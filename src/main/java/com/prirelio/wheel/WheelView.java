package com.prirelio.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.NumberPicker;

/**
 * A wheel of texts from a StrericWheelAdapter, picked by position. The framework's NumberPicker
 * does the wheel's work and scrolls with its own interpolator.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setAdapter(StrericWheelAdapter adapter) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(adapter.getStrContents().length - 1);
        setDisplayedValues(adapter.getStrContents());
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCyclic(boolean isCyclic) {
        setWrapSelectorWheel(isCyclic);
    }

    /** Kept for the wheel's callers: NumberPicker's scrolling takes no other interpolator. */
    public void setInterpolator(Interpolator interpolator) {
    }
}
