package com.prirelio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section rows stay at the top while the list scrolls. A row is a section when
 * the adapter pins its view type. The section of the first visible row is drawn over the top of
 * the list until the next section pushes it out; a shadow under it is optional.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x50000000, 0x00000000});
    private final int shadowHeight;
    private boolean isShadowVisible = true;

    private View pinnedView;
    private int pinnedSection = -1;
    private int pinnedTop;
    private boolean isPinnedShown;
    private boolean isTouchOnPinned;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setShadowVisible(boolean visible) {
        isShadowVisible = visible;
        invalidate();
    }

    /** A new layout may bring new rows or a new width: the pinned section is bound again. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        pinnedSection = -1;
    }

    private boolean isSection(PinnedSectionListAdapter adapter, int position) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /** Picks the section to pin, if any, and where it stands; null when none is needed. */
    private View findPinnedView() {
        if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0)
            return null;
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        if (isSection(adapter, first) && getChildAt(0).getTop() >= getPaddingTop())
            return null;

        int section = first;
        while (section >= 0 && !isSection(adapter, section))
            section--;
        if (section < 0)
            return null;

        if (section != pinnedSection) {
            pinnedView = adapter.getView(section, pinnedView, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
            pinnedSection = section;
        }

        // The next visible section pushes the pinned one up as it reaches it.
        pinnedTop = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            if (isSection(adapter, first + i)) {
                pinnedTop = Math.min(pinnedTop, getChildAt(i).getTop() - pinnedView.getMeasuredHeight());
                break;
            }
        }
        return pinnedView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View view = findPinnedView();
        isPinnedShown = view != null;
        if (view == null)
            return;

        canvas.save();
        canvas.translate(getPaddingLeft(), pinnedTop);
        view.draw(canvas);
        if (isShadowVisible) {
            shadow.setBounds(0, view.getHeight(), view.getWidth(), view.getHeight() + shadowHeight);
            shadow.draw(canvas);
        }
        canvas.restore();
    }

    /** A gesture that starts on the pinned section, as last drawn, goes to no row under it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            isTouchOnPinned = isPinnedShown && event.getY() < pinnedTop + pinnedView.getHeight();
        return isTouchOnPinned || super.dispatchTouchEvent(event);
    }
}
