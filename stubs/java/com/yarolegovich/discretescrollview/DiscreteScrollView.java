// Stand-in for the DiscreteScrollView library (not served here): a snapping horizontal RecyclerView.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its items out in one horizontal row, keeps one item centred (side padding of half the
 * free width lets the first and last item reach the centre too), snaps to the nearest item when a
 * scroll ends, tells its listeners which item is centred, and hands every child's distance from
 * the centre to the item transformer.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends RecyclerView.ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener<?>> itemChangedListeners = new ArrayList<>();
    private final LinearLayoutManager layoutManager;
    private SnapHelper snapHelper;
    private ScaleTransformer itemTransformer;
    private int offscreenItems = 0;
    private float clampTransformProgressAfter = 1f;
    /** The item meant to be centred: set by scrollToPosition and by each snap. */
    private int targetPosition = 0;
    /** The centred item last reported to the listeners. */
    private int currentPosition = NO_POSITION;
    /** Set while new side padding waits to be applied: until then no item is truly centred. */
    private boolean centringPending;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
                View first = getChildCount() > 0 ? getChildAt(0) : null;
                if (offscreenItems > 0 && first != null) {
                    int extra = offscreenItems * first.getWidth();
                    extraLayoutSpace[0] = extra;
                    extraLayoutSpace[1] = extra;
                } else {
                    super.calculateExtraLayoutSpace(state, extraLayoutSpace);
                }
            }
        };
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        setSlideOnFling(false);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformer();
                // A scroll made by code (scrollBy) ends here without a state change.
                if (dx != 0 && getScrollState() == SCROLL_STATE_IDLE) {
                    updateCurrentItem();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    updateCurrentItem();
                }
            }
        });
    }

    /** Keeps this many items laid out beyond each visible edge. */
    public void setOffscreenItems(int items) {
        offscreenItems = Math.max(0, items);
        requestLayout();
    }

    /** true: a fling may travel over several items before snapping; false: at most one item per fling. */
    public void setSlideOnFling(boolean slideOnFling) {
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
        }
        snapHelper = slideOnFling ? new LinearSnapHelper() : new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /** Items farther than this many item widths from the centre are transformed as if they were this far. */
    public void setClampTransformProgressAfter(int itemCount) {
        clampTransformProgressAfter = Math.max(1, itemCount);
        applyItemTransformer();
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        if (listener != null) {
            itemChangedListeners.add(listener);
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void setAdapter(Adapter adapter) {
        targetPosition = 0;
        currentPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    /** Jumps so that the given item is centred. */
    @Override
    public void scrollToPosition(int position) {
        targetPosition = position;
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View reference = layoutManager.findViewByPosition(targetPosition);
        if (reference == null && getChildCount() > 0) {
            reference = getChildAt(0);
        }
        if (reference != null) {
            // Sized from the item to be centred, so items of differing widths cannot make the padding flip back and forth.
            final int side = Math.max(0, (getWidth() - reference.getWidth()) / 2);
            if (side != getPaddingLeft() || side != getPaddingRight()) {
                // A layout request made inside onLayout is dropped, so the new padding waits for the next turn.
                centringPending = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        centringPending = false;
                        setPadding(side, getPaddingTop(), side, getPaddingBottom());
                        // The start edge moved: lay out again with the wanted item at the new start edge, i.e. centred.
                        layoutManager.scrollToPositionWithOffset(targetPosition, 0);
                    }
                });
                return;
            }
        }
        applyItemTransformer();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            // Told after the layout pass, so a listener may touch the adapter safely.
            post(new Runnable() {
                @Override
                public void run() {
                    updateCurrentItem();
                }
            });
        }
    }

    private void applyItemTransformer() {
        if (itemTransformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) {
                continue;
            }
            float position = ((child.getLeft() + child.getRight()) / 2f - centre) / child.getWidth();
            position = Math.max(-clampTransformProgressAfter, Math.min(clampTransformProgressAfter, position));
            itemTransformer.transformItem(child, position);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateCurrentItem() {
        if (snapHelper == null || centringPending || getScrollState() != SCROLL_STATE_IDLE) {
            return;
        }
        View centred = snapHelper.findSnapView(layoutManager);
        if (centred == null) {
            return;
        }
        int position = getChildAdapterPosition(centred);
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        targetPosition = position;
        ViewHolder holder = getChildViewHolder(centred);
        for (OnItemChangedListener listener : new ArrayList<>(itemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }
}
