/*
 * Fills a big teaser layout, chosen for tablet or phone, with an overline, headline, date and
 * author line, and teaser text taken from the fragment's data object. Each text view gets its
 * typeface from the shared FontManager before its text is set.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;

public class FullTeaserFragment extends BaseFragment {

    public FullTeaserFragment() {
    }

    /**
     * The data travels as a Serializable argument under "data", so it is kept when the fragment is
     * recreated.
     */
    public static FullTeaserFragment newInstance(DataObjectRefactored data) {

        FullTeaserFragment mFullTeaserFragment = new FullTeaserFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        mFullTeaserFragment.setArguments(args);
        return mFullTeaserFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        super.onCreateView(inflater, container, savedInstanceState);

        if (isTablet()) {
            view = inflater.inflate(R.layout.big_teaser_tablet, container, false);
        } else {
            view = inflater.inflate(R.layout.big_teaser_smartphone, container, false);
        }


        TextView overline = (TextView) view.findViewById(R.id.big_teaser_overline);
        overline.setTypeface(FontManager.getInstance(getActivity()).getBigTeaserOverlineFont());

        TextView headline = (TextView) view.findViewById(R.id.big_teaser_headline);
        headline.setTypeface(FontManager.getInstance(getActivity()).getBigTeaserHeadlineFont());

        TextView dateAndAuthor = (TextView) view.findViewById(R.id.big_teaser_date_author);
        dateAndAuthor.setTypeface(FontManager.getInstance(getActivity()).getBigTeaserAuthorDateFont());


        TextView teaserText = (TextView) view.findViewById(R.id.big_teaser_teasertext);
        teaserText.setTypeface(FontManager.getInstance(getActivity()).getBigTeaserArticleFont());

        ImageView imageView = (ImageView) view.findViewById(R.id.big_teaser_image);

        // Get the data object from the parent
        DataObjectContentRefactored overlineContent = findContentObjectInDataObject(getData(), 5);
        // Content parts are looked up by numeric keys in the data object; the overline, headline
        // and teaser parts must be present, because their text is set without a null check.
        DataObjectContentRefactored headlineContent = findContentObjectInDataObject(getData(), 6);
        DataObjectContentRefactored dateAndAuthorContent = findContentObjectInDataObject(getData(), 23);
        DataObjectContentRefactored teaserContent = findContentObjectInDataObject(getData(), 7);



        overline.setText(overlineContent.getText());
        headline.setText(headlineContent.getText());
        // The date and author line is optional; when no content is found, the view keeps the text
        // from its layout.
        if (dateAndAuthorContent != null) {
            dateAndAuthor.setText(dateAndAuthorContent.getText());
        }
        teaserText.setText(teaserContent.getText());



        return view;
    }
}
