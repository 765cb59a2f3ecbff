/*
 * Creates one child for every adapter item and lays them out side by side; it scrolls by moving
 * the children rather than recycling them. A data change only flags dataChanged and requests a
 * layout. onMeasure then rebuilds and measures the children, and onLayout sums their widths into
 * contentWidth before scrollContentTo places them at the clamped offset. Touches go to the
 * children first and then to a GestureDetector: drags shift the offset, and taps find the child
 * that was hit and report it as an item click.
 */
package horizontalgrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal list: the adapter's views side by side, left to right, scrolled by dragging; a tap
 * on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set by the observer and by setAdapter; cleared only in onMeasure, once the children have
     * been rebuilt.
     */
    private boolean dataChanged;
    // How far the content is scrolled to the left, in pixels.
    private int scrollOffset;
    /**
     * The sum of the children's measured widths, recomputed in each onLayout and used as the
     * scrolling limit.
     */
    private int contentWidth;
    private final GestureDetector gestureDetector;

    /**
     * Rebuilding is deferred: onChanged only flags and requests a layout, so several changes in a
     * row lead to a single rebuild.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes the gesture report it as handled, so this view keeps
                // receiving the rest of the gesture and the scroll and tap callbacks can fire.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so adding it moves the content
                // left. For example, offset 100 and a 30px drag to the left give 130 before
                // clamping.
                scrollContentTo((int) (scrollOffset + distanceX));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect hit = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hit);
                    if (hit.contains((int) e.getX(), (int) e.getY())) {
                        // The child index equals the adapter position, because onMeasure adds one
                        // child per item in order.
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Another adapter's views are not handed to this one for reuse.
        removeAllViewsInLayout();
        // A new adapter starts scrolled fully to the left.
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Scrolls so the item at position is the first one shown.
        if (position >= 0 && position < getChildCount()) {
            // A child's left edge already includes the shift (paddingLeft minus offset), so adding
            // the offset back gives its position in the content. With padding 10, offset 50 and a
            // child left edge of 110, the target is 150.
            scrollContentTo(getChildAt(position).getLeft() - getPaddingLeft() + scrollOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (dataChanged) {
            // Rebuilds the children, handing each old view back to the adapter for reuse.
            View[] old = new View[getChildCount()];
            for (int i = 0; i < old.length; i++) {
                old[i] = getChildAt(i);
            }
            removeAllViewsInLayout();
            int count = adapter == null ? 0 : adapter.getCount();
            for (int i = 0; i < count; i++) {
                // The old view at the same index is offered for reuse; old views beyond the new
                // count are dropped.
                View child = adapter.getView(i, i < old.length ? old[i] : null, this);
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
            }
            dataChanged = false;
        }
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Children with a fixed width are measured exactly and the others get their natural
            // width. Height follows the parent's spec minus the vertical padding.
            child.measure(params.width >= 0
                            ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // With an exact height the parent's size stands; otherwise the height is the tallest child
        // plus padding, bounded by the spec.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(),
                    resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        // Reapplies the stored offset, so shrunk content or a resized view is clamped again and
        // the children are placed.
        scrollContentTo(scrollOffset);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children see every event first, and the detector sees every event as well, even when a
        // child handled it, so a drag that starts on a child still scrolls.
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    // Places the children left to right, shifted by the offset, kept within the content.
    private void scrollContentTo(int offset) {
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, content 800 wide with 300 visible allows offsets 0 to 500. When the content
        // is narrower than the view, the upper bound is negative and the outer max makes it 0.
        scrollOffset = Math.max(0, Math.min(offset, contentWidth - visible));
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        invalidate();
    }
}
