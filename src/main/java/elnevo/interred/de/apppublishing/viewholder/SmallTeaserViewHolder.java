/*
 * Binds up to two data objects into two teaser slots, each with overline, headline, date,
 * thumbnail and teaser text, and opens an entry's link when its container is tapped. The
 * constructor looks up both slots' views; the second thumbnail, the second container and both
 * teaser text views are null-checked before use. It also adds press dimming to the first
 * container. fillWithContent combines the first two entries' hashes into one value and rebinds
 * only when that value differs from the stored hash. Each slot takes its thumbnail URL from a
 * nested data object of type 0 and loads it at a fixed 100x100 size.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.MotionEvent;
import android.view.View;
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
 * Holds one set of views per slot, filled from entries 0 and 1 of the bound list.
 */
public class SmallTeaserViewHolder extends BaseViewHolder
{
    private TextView overlineTeaserOneTextView;
    private TextView headlineTeaserOneTextView;
    private TextView dateTeaserOneTextView;
    private ImageView thumbnailTeaserOneImageView;
    private TextView teaserTextTeaserOneTextView;

    private TextView overlineTeaserTwoTextView;
    private TextView headlineTeaserTwoTextView;
    private TextView dateTeaserTwoTextView;
    private ImageView thumbnailTeaserTwoImageView;
    private TextView teaserTextTeaserTwoTextView;

    /**
     * The tappable areas of the two slots; each one carries its own slot's click listener.
     */
    private View containerOne;
    private View containerTwo;

    public SmallTeaserViewHolder(final View itemView)
    {
        super(itemView);

        overlineTeaserOneTextView = itemView.findViewById(R.id.article_teaser_overline_item_one);
        headlineTeaserOneTextView = itemView.findViewById(R.id.article_teaser_headline_item_one);
        dateTeaserOneTextView = itemView.findViewById(R.id.article_teaser_date_item_one);
        thumbnailTeaserOneImageView = itemView.findViewById(R.id.article_teaser_thumbnail_item_one);
        // The first thumbnail is used here without a null check, so the layout must contain it. It
        // gets its generated id and visibility once, not on each bind.
        thumbnailTeaserOneImageView.setId(ViewIdGenerator.generateViewId());
        thumbnailTeaserOneImageView.setVisibility(View.VISIBLE);
        teaserTextTeaserOneTextView = itemView.findViewById(R.id.article_teaser_teaser_text_item_one);

        overlineTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_overline_item_two);
        headlineTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_headline_item_two);
        dateTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_date_item_two);
        thumbnailTeaserTwoImageView = itemView.findViewById(R.id.article_teaser_thumbnail_item_two);

        // The second thumbnail is optional, so its id and visibility are set only when it is
        // present.
        if (thumbnailTeaserTwoImageView != null)
        {
            thumbnailTeaserTwoImageView.setId(ViewIdGenerator.generateViewId());
            thumbnailTeaserTwoImageView.setVisibility(View.VISIBLE);
        }

        teaserTextTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_teaser_text_item_two);

        containerOne = itemView.findViewById(R.id.container_small_teaser_item_one);
        containerTwo = itemView.findViewById(R.id.container_small_teaser_item_two);

        // Only the first container gets press feedback: it dims to 60% opacity on press and is
        // restored on release or cancel. Returning false lets its click listener still receive the
        // event.
        containerOne.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        view.setAlpha(0.6f);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        view.setAlpha(1.0f);
                        break;
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void fillWithContent(final DataObjectRefactored data)
    {

    }

    @Override
    public void fillWithContent(final ArrayList<DataObjectRefactored> data)
    {
        if (data != null && data.size() > 0)
        {
            // The list is non-empty here, so one of the branches below always replaces this 0.
            int dataHash = 0;

            if (data.size() > 1)
            {
                // The two hashes are added with int wraparound. The sum ignores order, so hashes
                // 10 and 20 give 30 whichever entry comes first.
                dataHash = (data.get(0).hashCode() + data.get(1).hashCode());
            }
            else if(data.size() == 1)
            {
                dataHash = data.get(0).hashCode();
            }

            // -1 means nothing has been bound yet. An equal combined hash skips the whole rebind,
            // leaving texts, images and listeners as they are.
            if (this.getHashCodeOfData() == -1 || dataHash != this.getHashCodeOfData())
            {
                // Only the overlines are cleared. A slot's headline, date, teaser text and
                // thumbnail are set only when matching content exists, so otherwise they keep what
                // an earlier bind put there.
                overlineTeaserOneTextView.setText("");
                overlineTeaserTwoTextView.setText("");

                this.setHashCodeOfData(dataHash);

                final DataObjectRefactored dataObjectFirst = data.get(0);

                final DataObjectContentRefactored overlineContentOne                = this.findContentObjectInDataObject(dataObjectFirst, 5);
                final DataObjectContentRefactored headlineContentOne               = this.findContentObjectInDataObject(dataObjectFirst, 6);
                final DataObjectContentRefactored dateTimeContentOne               = this.findContentObjectInDataObject(dataObjectFirst, 12);
                // The thumbnail URL is not in the entry itself. A nested data object of type 0 is
                // found first, and that object's type 11 content holds the URL.
                final DataObjectRefactored thumbnailDataObjectOne                  = this.findDataObjectByType(dataObjectFirst, 0);
                final DataObjectContentRefactored mediaItemRelatedContentOne       = this.findContentObjectInDataObject(thumbnailDataObjectOne, 11);
                final DataObjectContentRefactored teaserContentOne                 = this.findContentObjectInDataObject(dataObjectFirst, 7);

                if (overlineContentOne != null)
                {
                    overlineTeaserOneTextView.setText(overlineContentOne.getText());
                    // Each font is applied together with its text, so a view gets its font only
                    // once content for it has arrived.
                    overlineTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserOverlineFont());
                }

                if (headlineContentOne != null)
                {
                    headlineTeaserOneTextView.setText(headlineContentOne.getText());
                    headlineTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserHeadlineFont());
                }

                if (dateTimeContentOne != null)
                {
                    // The date view shows getDate() of the type 12 content, while the other text
                    // views use getText().
                    dateTeaserOneTextView.setText(dateTimeContentOne.getDate());
                    dateTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());
                }

                if (mediaItemRelatedContentOne != null)
                {
                    // The image is requested at a fixed 100x100 rather than a measured size. When
                    // there is no type 11 content, the old bitmap is not cleared.
                    loadBitmap(mediaItemRelatedContentOne.getUrl(), thumbnailTeaserOneImageView, "100x100", true);
                }

                if (teaserTextTeaserOneTextView != null && teaserContentOne != null)
                {
                    teaserTextTeaserOneTextView.setText(teaserContentOne.getText());
                    teaserTextTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserTeaserFont());
                }

                final DataObjectMetaRefactored metaOne = dataObjectFirst.getMeta();

                // Without meta, the container keeps no listener from an earlier bind.
                containerOne.setOnClickListener(null);
                if (metaOne != null)
                {
                    containerOne.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The tracking map carries empty strings for all three fields, so
                            // clicks from either slot are tracked the same way.
                            TrackingManager.getInstance().trackEvent(view.getContext(), "small_teaser_click", AppHelper.createAnalyticsMap("", "", ""));

                            startActivity(view, metaOne.getUrl(), metaOne.getSource_type());
                        }
                    });
                }

                if (containerTwo != null)
                {
                    // Cleared before the second entry is read, so the container has no click
                    // action when there is only one entry or the second entry has no meta.
                    containerTwo.setOnClickListener(null);
                }

                // With a single item the second slot is only cleared of its overline and listener;
                // its other views keep earlier content.
                if (data.size() > 1)
                {
                    final DataObjectRefactored dataObjectSecond = data.get(1);

                    final DataObjectContentRefactored overlineContentTwo                = this.findContentObjectInDataObject(dataObjectSecond, 5);
                    final DataObjectContentRefactored headlineContentTwo                = this.findContentObjectInDataObject(dataObjectSecond, 6);
                    final DataObjectContentRefactored dateTimeContentTwo                = this.findContentObjectInDataObject(dataObjectSecond, 12);
                    final DataObjectRefactored thumbnailDataObjectTwo                   = this.findDataObjectByType(dataObjectSecond, 0);
                    final DataObjectContentRefactored mediaItemRelatedContentTwo        = this.findContentObjectInDataObject(thumbnailDataObjectTwo, 11);
                    final DataObjectContentRefactored teaserContentTwo                  = this.findContentObjectInDataObject(dataObjectSecond, 7);

                    if (overlineContentTwo != null)
                    {
                        overlineTeaserTwoTextView.setText(overlineContentTwo.getText());
                        overlineTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserOverlineFont());
                    }

                    if (headlineContentTwo != null)
                    {
                        headlineTeaserTwoTextView.setText(headlineContentTwo.getText());
                        headlineTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserHeadlineFont());
                    }

                    if (dateTimeContentTwo != null)
                    {
                        dateTeaserTwoTextView.setText(dateTimeContentTwo.getDate());
                        dateTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());
                    }

                    if (mediaItemRelatedContentTwo != null)
                    {
                        loadBitmap(mediaItemRelatedContentTwo.getUrl(), thumbnailTeaserTwoImageView, "100x100", true);
                    }

                    if (teaserTextTeaserTwoTextView != null && teaserContentTwo != null)
                    {
                        teaserTextTeaserTwoTextView.setText(teaserContentTwo.getText());
                        teaserTextTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserTeaserFont());
                    }

                    final DataObjectMetaRefactored metaTwo = dataObjectSecond.getMeta();

                    if (metaTwo != null)
                    {
                        // The listener is attached only when the layout has a second container.
                        if (containerTwo != null)
                        {
                            containerTwo.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View view)
                                {
                                    TrackingManager.getInstance().trackEvent(view.getContext(), "small_teaser_click", AppHelper.createAnalyticsMap("", "", ""));

                                    startActivity(view, metaTwo.getUrl(), metaTwo.getSource_type());
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
