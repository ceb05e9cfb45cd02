/*
 * Binds a small teaser row showing overline, headline, teaser text, date and a square thumbnail
 * from the first data object, and makes the row open the object's meta URL. The constructor looks
 * up the views, applies the small-teaser fonts and hides the bottom separator until
 * enableBottomSeparator changes it. fillWithContent rebinds only for a new object, loading the
 * thumbnail at once if the image view already has a width, otherwise after the first pre-draw pass
 * that reports one.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import java.util.ArrayList;

/**
 * This class represents a small teaser with the image on the left
 */
public class SmallTeaserImageLeftViewHolder extends BaseViewHolder{

    private TextView overlineTextView;
    private TextView teaserTextView;
    private TextView headlineTextView;
    private TextView dateTextView;
    private ImageView thumbnailImageView;
    public View separator;
    /**
     * Only read in the constructor, where it is always false; later changes go through
     * enableBottomSeparator, which does not update this field.
     */
    private boolean isSeparatorEnabled = false;

    /**
     * Constructor right inflating
     *
     * @param itemView pass the item view for inflation
     */
    public SmallTeaserImageLeftViewHolder(View itemView) {
        super(itemView);
        overlineTextView = itemView.findViewById(R.id.article_teaser_overline_item_one);
        headlineTextView = itemView.findViewById(R.id.article_teaser_headline_item_one);
        teaserTextView = itemView.findViewById(R.id.article_teaser_teaser_text_item_one);
        thumbnailImageView = itemView.findViewById(R.id.article_teaser_thumbnail_item_one);
        dateTextView = itemView.findViewById(R.id.article_teaser_date_item_one);

        // Each font is fetched from the FontManager instance for this context once per holder, not
        // on every bind.
        overlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserOverlineFont());
        headlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserHeadlineFont());
        teaserTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserTeaserFont());
        dateTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());

        separator = itemView.findViewById(R.id.separator_teaser);
        // The layout may lack the separator view, hence the null check here and in
        // enableBottomSeparator.
        if(separator != null) {
            if(isSeparatorEnabled){
                separator.setVisibility(View.VISIBLE);
            }else{
                separator.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Method that deals with the content
     *
     * @param content pass the list of dataobjects
     */
    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> content) {
        if(content != null && content.size() > 0){
            DataObjectRefactored placeholderItem = content.get(0);
            // Skips all work when the stored hash equals this object's hashCode and is not -1; a
            // recycled holder given a different object clears the overline and rebinds everything.
            if(getHashCodeOfData() == -1 ||
                    (placeholderItem.hashCode() != getHashCodeOfData())) {
                overlineTextView.setText("");
                setHashCodeOfData(placeholderItem.hashCode());
                // content types: 5 overline, 6 headline, 7 teaser text, 12 date, 11 thumbnail
                final DataObjectContentRefactored overline = findContentObjectInDataObject(placeholderItem, 5);
                final DataObjectContentRefactored headline = findContentObjectInDataObject(placeholderItem, 6);
                final DataObjectContentRefactored teaserHeadline = findContentObjectInDataObject(placeholderItem, 7);
                final DataObjectContentRefactored dateItem = findContentObjectInDataObject(placeholderItem, 12);
                final DataObjectContentRefactored thumbnail = findContentObjectInDataObject(placeholderItem, 11);

                // A new generated id is assigned to the thumbnail view on every bind, before any
                // bitmap load is requested for it.
                thumbnailImageView.setId(ViewIdGenerator.generateViewId());

                // All five content objects are dereferenced directly, so the item is expected to
                // carry each of the types looked up above.
                overlineTextView.setText(overline.getText());
                headlineTextView.setText(headline.getText());
                teaserTextView.setText(teaserHeadline.getText());
                dateTextView.setText(dateItem.getDate());

                // The requested size is square, built from the width twice: a 240-pixel-wide view
                // asks for "240x240". A width of 0 means the view has not been laid out yet, so
                // loading waits for a pre-draw pass.
                if(thumbnailImageView.getWidth() > 0) {
                    String size = thumbnailImageView.getWidth() + "x" + thumbnailImageView.getWidth();
                    loadBitmap(thumbnail.getUrl(), thumbnailImageView, size, true);
                } else {
                    thumbnailImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Returning true lets each draw pass proceed while the listener waits
                            // for the width and then removes itself.
                            if(thumbnailImageView.getWidth() > 0) {
                                String size = thumbnailImageView.getWidth() + "x" + thumbnailImageView.getWidth();
                                loadBitmap(thumbnail.getUrl(), thumbnailImageView, size, true);
                                thumbnailImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            return true;
                        }
                    });

                }

                final DataObjectMetaRefactored meta = placeholderItem.getMeta();

                // Without meta the click listener is cleared; with meta, a click does nothing unless
                // the URL is present.
                if(meta != null){
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(meta.getUrl() != null){
                                // The tracked event reports the headline as currently shown
                                // together with the meta URL, and startActivity then receives that
                                // URL along with its source type.
                                TrackingManager.getInstance().trackEvent(view.getContext(), "small_teaser_click",
                                        AppHelper.createAnalyticsMap("", headlineTextView.getText().toString(), meta.getUrl()));
                                startActivity(view, meta.getUrl(), meta.getSource_type());
                            }
                        }
                    });
                } else {
                    itemView.setOnClickListener(null);
                }


            }
        }

    }

    /**
     * Method that deals with the content
     *
     * @param content pass the data object
     */
    @Override
    public void fillWithContent(DataObjectRefactored content) {

    }

    /**
     * Shows or hides the bottom separator line; when the layout has no separator view the call has
     * no effect.
     */
    public void enableBottomSeparator(boolean enabled){
        if(separator != null) {
            if(enabled) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
        }
    }
}
