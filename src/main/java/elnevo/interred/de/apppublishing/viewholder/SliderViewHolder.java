/*
 * Binds a horizontally paging slider: the first data object's children go to a SliderAdapter built
 * on the child FragmentManager passed in, and either a dot indicator or a numbered indicator is
 * attached depending on the page count. The constructor gives the pager and both indicators
 * freshly generated ids, so several sliders in one list do not share ids.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;
import elnevo.interred.de.apppublishing.utils.customviews.MeasuredViewPager;
import elnevo.interred.de.apppublishing.utils.customviews.NumberedIndicator;
import elnevo.interred.de.apppublishing.viewholder.adapters.SliderAdapter;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * This class represents the Slider
 */
public class SliderViewHolder extends BaseViewHolder {

    private MeasuredViewPager viewPager;
    private FragmentManager childFragmentManager;
    private CirclePageIndicator circlePageIndicator;
    private NumberedIndicator numberedIndicator;

    /**
     * Constructor right inflating
     *
     * @param itemView pass the item view for inflation
     */
    public SliderViewHolder(View itemView, FragmentManager childFragmentManager) {
        super(itemView);
        this.childFragmentManager = childFragmentManager;

        viewPager = itemView.findViewById(R.id.slot_element_slider_viewpager);
        viewPager.setId(ViewIdGenerator.generateViewId());
        viewPager.setMeasureType(2);
        viewPager.requestDisallowInterceptTouchEvent(false);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        circlePageIndicator = itemView.findViewById(R.id.circle_pager_indicator);
        numberedIndicator = itemView.findViewById(R.id.numbered_pager_indicator);

        numberedIndicator.setId(ViewIdGenerator.generateViewId());
        circlePageIndicator.setId(ViewIdGenerator.generateViewId());

    }

    /**
     * Method that deals with the content
     *
     * @param content pass the list of content data objects
     */
    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> content) {
        // Only the first list item is used; a null or empty list leaves the slider as it was.
        if(content != null && content.size() > 0) {
            fillWithContent(content.get(0));
        }
    }

    /**
     * Method that deals with the content
     *
     * @param content pass the data object
     */
    @Override
    public void fillWithContent(DataObjectRefactored content) {
        // A new adapter is created only when the object's hash differs from the stored one or the
        // stored value is -1, so binding the same object again keeps the current page.
        if(getHashCodeOfData() == -1 ||
                (content.hashCode() != getHashCodeOfData())) {
            setHashCodeOfData(content.hashCode());
           SliderAdapter sliderAdapter = new SliderAdapter(childFragmentManager, content.getChildren());
            viewPager.setAdapter(sliderAdapter);

            // More than five pages switch to the numbered indicator: six pages show numbers, five
            // or fewer show dots, and the unused indicator is set GONE.
            if(sliderAdapter.getCount() > 5){
                numberedIndicator.setViewPager(viewPager);
                numberedIndicator.setVisibility(View.VISIBLE);
                circlePageIndicator.setVisibility(View.GONE);

            }else{
                circlePageIndicator.setViewPager(viewPager);
                circlePageIndicator.setVisibility(View.VISIBLE);
                numberedIndicator.setVisibility(View.GONE);
            }
        }
    }
}
