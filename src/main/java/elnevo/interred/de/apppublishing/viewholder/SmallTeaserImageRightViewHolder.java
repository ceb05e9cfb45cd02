/*
 * Binds the first entry of a data object list into one teaser row with overline, headline, teaser
 * text, date and a square thumbnail, and opens the entry's link when the row is tapped. The
 * constructor looks up the views once, applies the fonts and adds press dimming. fillWithContent
 * then fills the views, but skips all work when the entry's hash matches the one stored through
 * getHashCodeOfData. The thumbnail is requested only after layout, because its pixel size comes
 * from the measured width. enableBottomSeparator can be called at any time to show or hide the
 * bottom bar.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.MotionEvent;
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
 * ViewHolder with a teaser image on the right side
 */
public class SmallTeaserImageRightViewHolder extends BaseViewHolder
{
    /**
     * Records the last state passed to enableBottomSeparator, and is updated only when a separator
     * view exists.
     */
    private boolean isSeparatorEnabled = false;

    private TextView overlineTextView;
    private TextView headlineTextView;
    private TextView teaserTextView;
    private TextView teaserDateTime;
    private ImageView thumbnailImageView;

    /**
     * Optional in the layout; every use of it checks for null first.
     */
    private View separator;

    /**
     * Initializes a SmallTeaserImageRightViewHolder and supplies all needed variables.
     * @param itemView view with the teaser layout
     */
    public SmallTeaserImageRightViewHolder(final View itemView)
    {
        super(itemView);

        overlineTextView = itemView.findViewById(R.id.article_teaser_overline_item_one);
        headlineTextView = itemView.findViewById(R.id.article_teaser_headline_item_one);
        teaserTextView = itemView.findViewById(R.id.article_teaser_teaser_text_item_one);
        teaserDateTime = itemView.findViewById(R.id.article_teaser_date_item_one);
        thumbnailImageView = itemView.findViewById(R.id.article_teaser_thumbnail_item_one);
        separator = itemView.findViewById(R.id.separator_teaser);

        // Fonts are applied once at construction and fillWithContent never changes them, so they
        // stay the same across binds.
        overlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserOverlineFont());
        headlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserHeadlineFont());
        teaserTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserTeaserFont());
        teaserDateTime.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());

        // Dims the whole row to 60% opacity while it is pressed and restores it on release or
        // cancel. Returning false leaves the event unconsumed, so the click listener set in
        // fillWithContent still fires.
        itemView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        {
                            itemView.setAlpha(0.6f);
                            break;
                        }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        {
                            itemView.setAlpha(1.0f);
                            break;
                        }
                }

                return false;
            }
        });

        // isSeparatorEnabled is always still false here, so a new holder starts with the separator
        // hidden until enableBottomSeparator is called.
        if (separator != null)
        {
            if (isSeparatorEnabled)
            {
                separator.setVisibility(View.VISIBLE);
            }
            else
            {
                separator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing.
     * @param data ignored
     */
    @Override
    public void fillWithContent(final DataObjectRefactored data)
    {

    }

    /**
     * Fills the ViewHolder with content
     * @param data list whose first entry is shown
     */
    @Override
    public void fillWithContent(final ArrayList<DataObjectRefactored> data)
    {
        // A null or empty list leaves the previous texts, image and click listener in place, and
        // entries after the first are ignored.
        if (data != null && data.size() > 0)
        {
            final DataObjectRefactored dataObject = data.get(0);

            // -1 means nothing has been bound yet. Otherwise a matching hash means this entry is
            // already shown, so the rebind, the image request and the listener swap are all
            // skipped.
            if (this.getHashCodeOfData() == -1 || dataObject.hashCode() != this.getHashCodeOfData())
            {
                // The text views are cleared first because each is only set when its content
                // exists, so a missing content leaves the view empty.
                overlineTextView.setText("");
                headlineTextView.setText("");
                teaserTextView.setText("");
                if (teaserDateTime != null)
                {
                    teaserDateTime.setText("");
                }

                // The hash is stored before the views are filled, so a later call with the same
                // entry returns early.
                this.setHashCodeOfData(dataObject.hashCode());

                // Each lookup passes a content type number. A null result leaves the matching text
                // view empty, or leaves the thumbnail blank for type 11.
                final DataObjectContentRefactored overlineContent                = this.findContentObjectInDataObject(dataObject, 5);
                final DataObjectContentRefactored headlineContent               = this.findContentObjectInDataObject(dataObject, 6);
                final DataObjectContentRefactored teaserContent                 = this.findContentObjectInDataObject(dataObject, 7);
                final DataObjectContentRefactored dateTimeContent               = this.findContentObjectInDataObject(dataObject, 12);
                final DataObjectContentRefactored mediaItemRelatedContent       = this.findContentObjectInDataObject(dataObject, 11);

                thumbnailImageView.setId(ViewIdGenerator.generateViewId());

                if (overlineContent != null)
                {
                    overlineTextView.setText(overlineContent.getText());
                }

                if (headlineContent != null)
                {
                    headlineTextView.setText(headlineContent.getText());
                }

                if (teaserContent != null)
                {
                    teaserTextView.setText(teaserContent.getText());
                }

                if (teaserDateTime != null && dateTimeContent != null)
                {
                    teaserDateTime.setText(dateTimeContent.getText());
                }


                // Clearing the bitmap before any new request stops a recycled row from showing the
                // previous entry's image, and keeps the thumbnail blank when the entry has no type
                // 11 content.
                thumbnailImageView.setImageBitmap(null);

                if (mediaItemRelatedContent != null)
                {
                    //Wait until the imageView is measured to request the correct size
                    thumbnailImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                    {
                        @Override
                        public boolean onPreDraw()
                        {
                            if(thumbnailImageView.getMeasuredWidth() != 0)
                            {
                                // The measured width is used for both sides, so a width of 240 px
                                // requests "240x240".
                                final String dimensionsSize = "" + thumbnailImageView.getMeasuredWidth() + "x" + thumbnailImageView.getMeasuredWidth();

                                loadBitmap(mediaItemRelatedContent.getUrl(), thumbnailImageView, dimensionsSize, true);

                                // The listener is removed only once a non-zero width has been
                                // seen, so the bitmap is requested once per bind. While the width
                                // is still 0, the listener runs again on each pre-draw.
                                thumbnailImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            }

                            // Returning true lets the draw pass proceed while the listener waits
                            // for a measured width.
                            return true;
                        }
                    });
                }

                final DataObjectMetaRefactored meta = dataObject.getMeta();

                if (meta != null)
                {
                    // The headline text is read when the click happens, for the tracking map. A
                    // click does nothing when the meta URL is null.
                    itemView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (meta.getUrl() != null)
                            {
                                TrackingManager.getInstance().trackEvent(view.getContext(), "small_teaser_click", AppHelper.createAnalyticsMap("", headlineTextView.getText().toString(), meta.getUrl()));

                                startActivity(view, meta.getUrl(), meta.getSource_type());
                            }
                        }
                    });
                }
                else
                {
                    // Drops a listener left over from an earlier entry, so a row without meta does
                    // not open the old link.
                    itemView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Enables or disables a separator bar at the bottom of the teaser
     * @param isEnabled Define the state of the separator
     */
    public void enableBottomSeparator(final boolean isEnabled)
    {
        // Without a separator view the call changes nothing, not even the stored flag.
        if (separator != null)
        {
            if (isEnabled)
            {
                separator.setVisibility(View.VISIBLE);
            }
            else
            {
                separator.setVisibility(View.GONE);
            }

            isSeparatorEnabled = isEnabled;
        }
    }
}
