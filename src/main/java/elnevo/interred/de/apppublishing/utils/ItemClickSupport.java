/*
 * Installs one shared View.OnClickListener on item views as they attach, and on children already
 * present when setOnItemClickListener runs. Each click is turned into the row's adapter position
 * for the OnItemClickListener. The instance lives in the R.id.item_click_support tag, so addTo
 * comes first, and removeFrom stops newly attached rows from being wired.
 */
package elnevo.interred.de.apppublishing.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.R;

/**
 * Reports clicks on the items of a RecyclerView to one listener; a row that set its own click
 * listener keeps it. It keeps itself in a tag of the RecyclerView, so addTo returns the same
 * instance until removeFrom.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    /**
     * Looks up the row's holder at click time, so a recycled view reports the position it shows
     * now. getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the adapter has pending
     * changes.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                onItemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            // A row that already has a listener keeps it and never reports here. While no item
            // listener is set, rows are left alone; setOnItemClickListener wires them later.
            if (onItemClickListener != null && !view.hasOnClickListeners()) {
                view.setOnClickListener(onClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Reuses the tagged instance, so repeated calls do not add a second attach listener.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    public static ItemClickSupport removeFrom(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support != null) {
            view.removeOnChildAttachStateChangeListener(support.attachListener);
            view.setTag(R.id.item_click_support, null);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // Rows attached before a listener existed were skipped by the attach listener, so they are
        // wired here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (!recyclerView.getChildAt(i).hasOnClickListeners()) recyclerView.getChildAt(i).setOnClickListener(onClickListener);
        }
        return this;
    }
}
