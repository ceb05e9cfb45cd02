/*
 * Shows one full-width image taken from the fragment's data object. The image is requested only
 * after the view has been measured, so its size matches the view, with the height derived from the
 * width at a fixed ratio of 1.77.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

public class FullImageFragment extends BaseFragment {

    // Use newInstance instead
    public FullImageFragment() {
    }

    /**
     * The data object is stored as a Serializable argument under "data".
     */
    public static FullImageFragment newInstance(DataObjectRefactored data) {

        FullImageFragment mFullImageFragment = new FullImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        mFullImageFragment.setArguments(args);
        return mFullImageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.slot_full_image, container, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.slot_full_image_image_view);

        // Get the data object from the parent
        DataObjectContentRefactored contentObject = findContentObjectInDataObject(getData(), 11);

        contentObject.getUrl();

        final ViewTreeObserver observer = imageView.getViewTreeObserver();

        // The pre-draw listener waits for the first pass in which the view has a width, then
        // removes itself so the image is requested only once.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                if (imageView.getMeasuredWidth() != 0) {

                    // The size string is the width by the width divided by 1.77, rounded: a width
                    // of 1080 gives 610.17, so "1080x610".
                    String sWidth = new StringBuilder()
                            .append(imageView.getMeasuredWidth()).append("x")
                            .append(Math.round((float)imageView.getMeasuredWidth() / 1.77f)).toString();

                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // The image is loaded in the size the view has.
                    loadBitmap(contentObject.getUrl(), imageView, sWidth, true);
                }

                // Returning false cancels the current draw pass until the view has its width.
                return imageView.getMeasuredWidth() != 0;
            }
        });


        return view;
    }

}
