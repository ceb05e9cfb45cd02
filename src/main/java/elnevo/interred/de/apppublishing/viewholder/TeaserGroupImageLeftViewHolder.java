/*
 * Binds a row showing two small article teasers, each with overline, headline, date, optional
 * teaser text and a thumbnail, taken from the children of the first object handed in. The
 * constructor looks up the views, gives each thumbnail a generated id and adds touch listeners
 * that dim a pressed container. fillWithContent builds a hash from the first two children and
 * compares it with the one kept by the base holder. Only when no hash is stored yet or the hash
 * differs does it clear every view, store the new hash and refill both teasers, with thumbnails
 * requested on the next pre-draw pass. enableBottomSeparator can be called at any time to show or
 * hide the separator line.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.res.Configuration;
import android.view.HapticFeedbackConstants;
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
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import java.util.ArrayList;

public class TeaserGroupImageLeftViewHolder extends BaseViewHolder {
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
    private View containerOne;
    private View containerTwo;
    /**
     * Optional in the layout, so every access checks it for null.
     */
    private View separator;
    /**
     * Holds the last value passed to enableBottomSeparator; because it starts false, the
     * constructor always hides the separator.
     */
    private boolean isBottomSeparatorEnabled = false;

    public TeaserGroupImageLeftViewHolder(View itemView) {
        super(itemView);
        overlineTeaserOneTextView = itemView.findViewById(R.id.article_teaser_overline_item_one);
        headlineTeaserOneTextView = itemView.findViewById(R.id.article_teaser_headline_item_one);
        dateTeaserOneTextView = itemView.findViewById(R.id.article_teaser_date_item_one);
        thumbnailTeaserOneImageView = itemView.findViewById(R.id.article_teaser_thumbnail_item_one);
        // Replaces the layout id with one from ViewIdGenerator, so findViewById with
        // R.id.article_teaser_thumbnail_item_one no longer finds this view afterwards.
        thumbnailTeaserOneImageView.setId(ViewIdGenerator.generateViewId());
        teaserTextTeaserOneTextView = itemView.findViewById(R.id.article_teaser_teaser_text_item_one);
        // Starts the thumbnail without a bitmap so nothing shows until loadBitmap delivers one.
        thumbnailTeaserOneImageView.setImageBitmap(null);
        overlineTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_overline_item_two);
        headlineTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_headline_item_two);
        dateTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_date_item_two);
        thumbnailTeaserTwoImageView = itemView.findViewById(R.id.article_teaser_thumbnail_item_two);
        // The second thumbnail may be absent from the inflated layout, so the id change and bitmap
        // reset are guarded.
        if (thumbnailTeaserTwoImageView != null) {
            thumbnailTeaserTwoImageView.setId(ViewIdGenerator.generateViewId());
            thumbnailTeaserTwoImageView.setImageBitmap(null);
        }
        teaserTextTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_teaser_text_item_two);
        containerOne = itemView.findViewById(R.id.container_small_teaser_item_one);
        containerTwo = itemView.findViewById(R.id.container_small_teaser_item_two);
        separator = itemView.findViewById(R.id.separator_teaser);

        // At construction the flag is still false, so this branch always sets the separator to
        // GONE until enableBottomSeparator is called.
        if (separator != null) {
            if (isBottomSeparatorEnabled) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
        }

        // Dims the first container to 60% opacity while pressed and restores it on release or
        // cancel. Returning false leaves the event unconsumed, so the click listener set in
        // fillWithContent still fires.
        containerOne.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Other actions such as ACTION_MOVE fall through and leave the current alpha
                // unchanged.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });

        // Same press feedback for the second container, again returning false so its click
        // listener keeps working.
        containerTwo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Intentionally empty; this holder is filled only through the list overload below.
     */
    @Override
    public void fillWithContent(DataObjectRefactored parentGroup) {
    }

    /**
     * Only items.get(0) is read, so the list must hold at least one element; its children supply
     * the two teasers in order.
     */
    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> items) {
        ArrayList<DataObjectRefactored> smallTeaserItems = items.get(0).getChildren();
        // A null or empty child list skips everything, leaving whatever the views showed before.
        if(smallTeaserItems != null && smallTeaserItems.size() > 0){
            final DataObjectRefactored dataObjectOne = smallTeaserItems.get(0);
            final int hashCodeOfNewData;
            // The change-detection key is the sum of the first two children's hashes, e.g. 10 and
            // 20 give 30; with one child it is just that child's hash.
            if(smallTeaserItems.size() > 1 ) {
                hashCodeOfNewData = smallTeaserItems.get(0).hashCode() + smallTeaserItems.get(1).hashCode();
            } else if(smallTeaserItems.size() == 1) {
                hashCodeOfNewData = smallTeaserItems.get(0).hashCode();
            } else {
                hashCodeOfNewData = 0;
            }
            // -1 marks a holder that has never been bound. If the same pair is bound again,
            // nothing is cleared or reloaded, which keeps the current thumbnails instead of
            // fetching them again.
            if (getHashCodeOfData() == -1 || hashCodeOfNewData != getHashCodeOfData()) {
                // Clear previously filled content to refresh with new content.
                overlineTeaserOneTextView.setText("");
                overlineTeaserTwoTextView.setText("");
                headlineTeaserOneTextView.setText("");
                headlineTeaserTwoTextView.setText("");
                dateTeaserOneTextView.setText("");
                dateTeaserTwoTextView.setText("");
                if (teaserTextTeaserOneTextView != null) {
                    teaserTextTeaserOneTextView.setText("");
                }
                if (teaserTextTeaserTwoTextView != null) {
                    teaserTextTeaserTwoTextView.setText("");
                }
                if (containerTwo != null) {
                    containerTwo.setOnClickListener(null);
                }
                containerOne.setOnClickListener(null);
                if (thumbnailTeaserOneImageView != null) {
                    thumbnailTeaserOneImageView.setImageBitmap(null);
                }
                if (thumbnailTeaserTwoImageView != null) {
                    thumbnailTeaserTwoImageView.setImageBitmap(null);
                }
                // Stored before filling so the next call compares against this pair even if some
                // content below is missing.
                setHashCodeOfData(hashCodeOfNewData);

                // Update teaser for first item.
                DataObjectContentRefactored overlineContent = findContentObjectInDataObject(dataObjectOne, 5);
                DataObjectContentRefactored headlineContent = findContentObjectInDataObject(dataObjectOne, 6);
                DataObjectContentRefactored publicationDateContent = findContentObjectInDataObject(dataObjectOne, 12);
                DataObjectRefactored thumbnailObject = getDataObjectByType(dataObjectOne, 15);
                // With no separate thumbnail child, the image content is searched in the teaser
                // object itself.
                if (thumbnailObject == null) {
                    //In case there is no thumbnail object try to fetch leaf image instead.
                    thumbnailObject = dataObjectOne;
                }
                final DataObjectContentRefactored coverImageContentOne = findContentObjectInDataObject(thumbnailObject, 11);
                final DataObjectContentRefactored teaserTextContentOne = findContentObjectInDataObject(dataObjectOne, 7);

                if (overlineContent != null) {
                    overlineTeaserOneTextView.setText(overlineContent.getText());
                    overlineTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserOverlineFont());
                }

                if (headlineContent != null) {
                    headlineTeaserOneTextView.setText(headlineContent.getText());
                    headlineTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserHeadlineFont());
                }

                if (publicationDateContent != null) {
                    dateTeaserOneTextView.setText(publicationDateContent.getText());
                    dateTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());
                }

                // The image only loads once the view is about to draw; without image content the
                // thumbnail is removed from layout with GONE.
                if (coverImageContentOne != null) {
                    thumbnailTeaserOneImageView.setVisibility(View.VISIBLE);
                    // Runs once on the next pre-draw pass. The requested size is a fifth of the
                    // display width, not the view's measured width: 1080 px gives round(5 * 1080 /
                    // 25) = 216, so "216x216". On a tablet in landscape the height uses a 1.77
                    // ratio: 2560 px gives 512 and round(512 / 1.77) = 289, so "512x289".
                    thumbnailTeaserOneImageView.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    int imageRatio = 5;
                                    int realWidth = Math.round(imageRatio * thumbnailTeaserOneImageView.getContext().getResources().getDisplayMetrics()
                                            .widthPixels / 25f);
                                    String resizeParam;
                                    if (AppUtils.isTablet(itemView.getContext()) && itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        int realHeight = Math.round(realWidth / 1.77f);
                                        resizeParam = realWidth + "x" + realHeight;
                                    } else {
                                        resizeParam = realWidth + "x" + realWidth;
                                    }

                                    loadBitmap(coverImageContentOne.getUrl(), thumbnailTeaserOneImageView, resizeParam, true);
                                    // The listener removes itself so later frames do not trigger
                                    // another load of the same image.
                                    thumbnailTeaserOneImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                    // Returning false cancels the current draw pass; the view
                                    // draws on the following frame.
                                    return false;
                                }
                            });
                } else {
                    thumbnailTeaserOneImageView.setVisibility(View.GONE);
                }

                // The teaser text view is optional in the layout, so both the view and its content
                // must exist.
                if (teaserTextTeaserOneTextView != null && teaserTextContentOne != null) {
                    teaserTextTeaserOneTextView.setText(teaserTextContentOne.getText());
                    teaserTextTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserTeaserFont());
                }
                // The click listener is only set when meta exists; otherwise the container stays
                // without one after the reset above.
                final DataObjectMetaRefactored metaOne = dataObjectOne.getMeta();
                // The click listener is set only when meta exists; the reset above cleared the
                // earlier item's listener.
                if (metaOne != null) {
                    containerOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            containerTwo.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            // The headline is read from the TextView at click time, so tracking
                            // reports whatever headline is displayed, together with the meta URL.
                            TrackingManager.getInstance().trackEvent(v.getContext(), "double_teaser_click", AppHelper.createAnalyticsMap("", headlineTeaserOneTextView.getText().toString(), metaOne.getUrl()));
                            // Navigation is handed to the base holder's startActivity with the URL
                            // and source type from meta.
                            startActivity(v, metaOne.getUrl(), metaOne.getSource_type());
                        }
                    });
                }

                // Update teaser for second item.
                if (smallTeaserItems.size() > 1) {
                    final DataObjectRefactored dataObjectTwo = smallTeaserItems.get(1);
                    DataObjectContentRefactored overlineContentTwo = findContentObjectInDataObject(dataObjectTwo, 5);
                    DataObjectContentRefactored headlineContentTwo = findContentObjectInDataObject(dataObjectTwo, 6);
                    DataObjectContentRefactored publicationDateContentTwo = findContentObjectInDataObject(dataObjectTwo, 12);
                    DataObjectRefactored thumbnailObjectTwo = getDataObjectByType(dataObjectTwo, 15);
                    if (thumbnailObjectTwo == null) {
                        //In case there is no thumbnail object try to fetch leaf image instead.
                        thumbnailObjectTwo = dataObjectTwo;
                    }
                    // Same lookup as for the first teaser, with the object itself as fallback when
                    // no thumbnail child exists.
                    final DataObjectContentRefactored coverImageContentTwo = findContentObjectInDataObject(thumbnailObjectTwo, 11);
                    final DataObjectContentRefactored teaserTextContentTwo = findContentObjectInDataObject(dataObjectTwo, 7);

                    if (overlineContentTwo != null) {
                        overlineTeaserTwoTextView.setText(overlineContentTwo.getText());
                        overlineTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserOverlineFont());
                    }

                    if (headlineContentTwo != null) {
                        headlineTeaserTwoTextView.setText(headlineContentTwo.getText());
                        headlineTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserHeadlineFont());
                    }

                    if (publicationDateContentTwo != null) {
                        dateTeaserTwoTextView.setText(publicationDateContentTwo.getText());
                        dateTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());
                    }

                    // Same one-shot pre-draw sizing as the first thumbnail; here visibility is set
                    // after the listener is added, which makes no difference because the listener
                    // only runs on a later draw pass.
                    if (coverImageContentTwo != null) {
                        thumbnailTeaserTwoImageView.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        int imageRatio = 5;
                                        int realWidth = Math.round(imageRatio * thumbnailTeaserTwoImageView.getContext().getResources().getDisplayMetrics()
                                                .widthPixels / 25f);
                                        String resizeParam;
                                        if (AppUtils.isTablet(itemView.getContext()) && itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                            int realHeight = Math.round(realWidth / 1.77f);
                                            resizeParam = realWidth + "x" + realHeight;
                                        } else {
                                            resizeParam = realWidth + "x" + realWidth;
                                        }
                                        loadBitmap(coverImageContentTwo.getUrl(), thumbnailTeaserTwoImageView, resizeParam, true);
                                        thumbnailTeaserTwoImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                        return false;
                                    }
                                });
                        thumbnailTeaserTwoImageView.setVisibility(View.VISIBLE);
                    } else {
                        thumbnailTeaserTwoImageView.setVisibility(View.GONE);
                    }

                    if (teaserTextTeaserTwoTextView != null && teaserTextContentTwo != null) {
                        teaserTextTeaserTwoTextView.setText(teaserTextContentTwo.getText());
                        teaserTextTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserTeaserFont());
                    }
                    final DataObjectMetaRefactored metaTwo = dataObjectTwo.getMeta();
                    // The second container is checked for null as in the reset, and the listener
                    // is only set when meta is present.
                    if (metaTwo != null && containerTwo != null) {
                        containerTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                containerTwo.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                // As for the first teaser, the tracked headline is taken from the
                                // second headline view when the click happens.
                                TrackingManager.getInstance().trackEvent(v.getContext(), "double_teaser_click", AppHelper.createAnalyticsMap("", headlineTeaserTwoTextView.getText().toString(), metaTwo.getUrl()));
                                startActivity(v, metaTwo.getUrl(), metaTwo.getSource_type());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Stores the flag and applies it at once; when the layout has no separator view only the flag
     * changes.
     */
    public void enableBottomSeparator(boolean isBottomSeparatorEnabled) {
        this.isBottomSeparatorEnabled = isBottomSeparatorEnabled;
        if (separator != null) {
            if (isBottomSeparatorEnabled) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
        }
    }
}
