/*
 * Binds a gallery data object to a ViewPager with one page per child. Under the pager it shows the
 * current child's description text, and it updates a paging indicator that lives in the hosting
 * activity. fillWithContent builds a new GalleryAdapter only when the data's hash code differs
 * from the recorded one, shows item 0, then restores a page index saved earlier in
 * LeanMeanStateMachine under that hash code. Each page change tracks the direction of the move,
 * refreshes the description and the indicator, and saves the new index under the same key. A tap
 * on the pager fades the description in or out.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import elnevo.interred.de.apppublishing.BaseActivity;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.adapter.GalleryAdapter;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.LeanMeanStateMachine;
import elnevo.interred.de.apppublishing.utils.State;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.customviews.ViewPagerWithClick;

import java.util.ArrayList;

public class GalleryViewHolder extends BaseViewHolder
{
    /**
     * Key stored in each saved State; on restore, fillWithContent applies the value only when the
     * State's key equals this one.
     */
    private static final String POSITION_STRING = "POSITION";

    private ViewPagerWithClick galleryViewPager;
    private LinearLayout imageUnderlineContainer;
    private boolean isUnderlineVisible = true;
    /**
     * Last selected page index, starting at 0. onPageSelected compares it with the new index to
     * decide which direction to track.
     */
    private int currentPage = 0;
    private TextView imageUnderlineMainTextTextView;
    /**
     * Set by fillWithContent. The page listener and showImageUnderline read its children, so they
     * rely on fillWithContent having run first.
     */
    private DataObjectRefactored data;
    private FragmentManager childFragmentManager;

    public GalleryViewHolder(View itemView, FragmentManager childFragManager) {
        super(itemView);
        galleryViewPager = itemView.findViewById(R.id.gallery_view_pager);
        imageUnderlineContainer = itemView.findViewById(R.id.image_underline_container);
        imageUnderlineMainTextTextView = itemView.findViewById(R.id.image_underline_maintext_textview);
        TextView imageUnderlineHeadlineTextView = itemView.findViewById(R.id.image_underline_headline_textview);
        imageUnderlineHeadlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getGalleryImageHeadlineFont());
        imageUnderlineMainTextTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getGalleryImageMaintextFont());
        childFragmentManager = childFragManager;

        galleryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Moving from page 2 to page 3 tracks "go_to_next_image", and from page 3 to page
                // 1 tracks "go_to_previous_image". Selecting the same index tracks nothing.
                if (currentPage < i)
                    TrackingManager.getInstance().trackEventNew(imageUnderlineMainTextTextView.getContext(), "gallery", "go_to_next_image", "", 0);
                else if (currentPage > i)
                    TrackingManager.getInstance().trackEventNew(imageUnderlineMainTextTextView.getContext(), "gallery", "go_to_previous_image", "", 0);
                currentPage = i;
                showImageUnderline(i);
                setPagingIndicatorToValue(i);
                // The key is the data's hash code as a string, so binding an object with the same
                // hash code later finds and restores this index.
                LeanMeanStateMachine.getInstance().saveState(""+data.hashCode(), new State<>(POSITION_STRING, i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        galleryViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUnderlineVisibility();
            }
        });

        // Measured heights exist only after layout, so the resize waits for a global layout pass.
        // resizeImageUnderlineTextView always returns true, so the listener removes itself after
        // its first call.
        imageUnderlineContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (resizeImageUnderlineTextView()) {
                    imageUnderlineContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Alpha 0 fades the text to 1, and alpha 1 fades it to 0. Any value in between means a 500 ms
     * fade is still running; that case maps to -1 and is ignored, so taps during a fade neither
     * restart it nor track an event.
     */
    private void toggleUnderlineVisibility()
    {
        float alpha;
        if(imageUnderlineMainTextTextView.getAlpha() == 0) alpha = 1;
        else if (imageUnderlineMainTextTextView.getAlpha() == 1) alpha = 0;
        else alpha = -1;

        if (alpha != -1)
        {
            TrackingManager.getInstance().trackEventNew(imageUnderlineMainTextTextView.getContext(), "gallery", "turn_description_on_off", "", 0);
            imageUnderlineMainTextTextView.animate().alpha(alpha).setDuration(500).start();
        }
    }

    /**
     * Returns 0 when the pager is null.
     */
    public int getPositionOfViewPager()
    {
        if (galleryViewPager != null) return galleryViewPager.getCurrentItem();
        else return 0;
    }



    /**
     * The indicator view is looked up in the activity rather than in the item. It is updated only
     * when the item's context is a BaseActivity and that view exists. The index is shown 1-based:
     * index 2 of 5 children passes 3 and 5 to the format string.
     */
    private void setPagingIndicatorToValue(int currentItem)
    {
        BaseActivity baseActivity = null;
        Context context = itemView.getContext();
        if (context instanceof BaseActivity)
        {
            baseActivity = ((BaseActivity)context);
        }

        if(baseActivity != null)
        {
            TextView pagingTextView = ((TextView)baseActivity.findViewById(R.id.gallery_paging_info_text));
            if(pagingTextView != null)
            {
                pagingTextView.setText(String.format(itemView.getResources().getString(R.string.gallery_paging_indicator_text), currentItem + 1, data.getChildren().size()));
            }
        }
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataList)
    {
        // Only the first entry of the list is bound.
        if(dataList != null && dataList.size() > 0)
        {
            fillWithContent(dataList.get(0));
        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored data)
    {
        if (data == null) return;
        // Rebinding the same object, which has the same hash code, keeps the current adapter and
        // page instead of resetting them.
        if (getHashCodeOfData() != data.hashCode())
        {
            setHashCodeOfData(data.hashCode());
            this.data = data;
            GalleryAdapter adapter = new GalleryAdapter(data, childFragmentManager);
            galleryViewPager.setAdapter(adapter);
            // With no children there is no item 0, so the description and indicator are left as
            // they are.
            if (data.getChildren().size() > 0)
            {
                showImageUnderline(0);
                setPagingIndicatorToValue(0);
            }
            // The saved index is applied only if it is an Integer stored under POSITION_STRING.
            // This happens after item 0 has been shown.
            State state = LeanMeanStateMachine.getInstance().getState("" + data.hashCode());
            if (state != null)
            {
                Object o = state.getValue();
                if (o instanceof Integer)
                {
                    int position = (int)o;
                    if (state.getKey().equals(POSITION_STRING))
                    {
                        galleryViewPager.setCurrentItem(position);
                    }
                }
            }
        }
    }

    /**
     * Caps the description container at a third of the item height and keeps it anchored to the
     * bottom. For an item 900 px tall the cap is 297 px: a 400 px container is fixed at 297 px,
     * and a 200 px one gets WRAP_CONTENT.
     */
    private boolean resizeImageUnderlineTextView()
    {
        int measuredHeightScreen = itemView.getMeasuredHeight();
        float measuredHeightUnderline = imageUnderlineContainer.getMeasuredHeight();
        float maximumHeight = (measuredHeightScreen * .33f);
        if (measuredHeightUnderline > maximumHeight)
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(maximumHeight));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imageUnderlineContainer.setLayoutParams(layoutParams);
        }
        else
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imageUnderlineContainer.setLayoutParams(layoutParams);
        }
        return true;
    }

    /**
     * Resizes the container first, then shows the type 9 text of the child at this position.
     * Position must be a valid index into data's children.
     */
    private void showImageUnderline(int position) {
        resizeImageUnderlineTextView();
        DataObjectRefactored galleryItemObject = (DataObjectRefactored)data.getChildren().get(position);

        DataObjectContentRefactored gallerImageHeadline = findContentObjectInDataObject(galleryItemObject, 6);
        DataObjectContentRefactored gallerImageMaintext = findContentObjectInDataObject(galleryItemObject, 9);

        // A child without type 9 text clears the view, so the previous page's description does not
        // remain.
        if (gallerImageMaintext != null) {
            imageUnderlineMainTextTextView.setText(gallerImageMaintext.getText());
        } else
        {
            imageUnderlineMainTextTextView.setText("");
        }

    }
}
