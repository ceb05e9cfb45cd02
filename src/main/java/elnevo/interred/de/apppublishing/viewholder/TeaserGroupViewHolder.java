/*
 * Binds one list row that holds two small article teasers, each with an overline, headline, HTML
 * credits line, optional teaser text and a thumbnail. The constructor caches both slots' views,
 * adds press-dimming touch handlers and sets the separator's first visibility. fillWithContent
 * reads the children of the first list element, fills slot one from child one and slot two from
 * child two, and does nothing when the combined hash of those children matches the one stored on
 * the base class. Each thumbnail load either runs at once or waits for the next pre-draw pass when
 * the view has no size yet.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.res.Configuration;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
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

public class TeaserGroupViewHolder extends BaseViewHolder {

    /**
     * Views of the first slot. The teaser-text view may be missing from the layout, so later code
     * checks it for null before use.
     */
    private TextView overlineTeaserOneTextView, headlineTeaserOneTextView,
            dateTeaserOneTextView, teaserTextTeaserOneTextView;
    private TextView overlineTeaserTwoTextView, headlineTeaserTwoTextView,
            dateTeaserTwoTextView, teaserTextTeaserTwoTextView;
    /**
     * The constructor uses thumbnail one without a check, so the layout must contain it. Thumbnail
     * two is checked for null there.
     */
    private ImageView thumbnailTeaserOneImageView, thumbnailTeaserTwoImageView;
    private View containerOne, containerTwo;
    private View separator;
    /**
     * This flag is still false when the constructor reads it, so the separator starts hidden. Only
     * enableBottomSeparator changes the flag.
     */
    private boolean isBottomSeparatorEnabled = false;

    public TeaserGroupViewHolder(View itemView) {
        super(itemView);

        // Item one
        overlineTeaserOneTextView = itemView.findViewById(R.id.article_teaser_overline_item_one);
        headlineTeaserOneTextView = itemView.findViewById(R.id.article_teaser_headline_item_one);
        dateTeaserOneTextView = itemView.findViewById(R.id.article_teaser_date_item_one);
        thumbnailTeaserOneImageView = itemView.findViewById(R.id.article_teaser_thumbnail_item_one);
        // Replaces the layout id with a newly generated one. After this, a lookup by the layout id
        // no longer finds this view.
        thumbnailTeaserOneImageView.setId(ViewIdGenerator.generateViewId());

        teaserTextTeaserOneTextView = itemView.findViewById(R.id.article_teaser_teaser_text_item_one);

        // Clears any bitmap so a new row shows no image before loadBitmap runs.
        thumbnailTeaserOneImageView.setImageBitmap(null);

        // Item two
        overlineTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_overline_item_two);
        headlineTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_headline_item_two);
        dateTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_date_item_two);
        thumbnailTeaserTwoImageView = itemView.findViewById(R.id.article_teaser_thumbnail_item_two);
        // Slot two's thumbnail may be missing from the layout, so its id change and bitmap reset
        // are guarded.
        if (thumbnailTeaserTwoImageView != null) {
            thumbnailTeaserTwoImageView.setId(ViewIdGenerator.generateViewId());
            thumbnailTeaserTwoImageView.setImageBitmap(null);
        }

        teaserTextTeaserTwoTextView = itemView.findViewById(R.id.article_teaser_teaser_text_item_two);

        // Both containers get touch listeners right below without a null check, so the layout must
        // provide them.
        containerOne = itemView.findViewById(R.id.container_small_teaser_item_one);
        containerTwo = itemView.findViewById(R.id.container_small_teaser_item_two);

        separator = itemView.findViewById(R.id.separator_teaser);

        // The flag is always false at this point, so this branch hides the separator until
        // enableBottomSeparator shows it.
        if (separator != null) {
            if (isBottomSeparatorEnabled) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
        }

        // Dims the pressed slot to 60% opacity on ACTION_DOWN and restores full opacity on up or
        // cancel. Every case returns false and leaves the event unconsumed, so the view's own
        // touch handling still runs and the click listener set in fillWithContent still fires.
        containerOne.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down code
                        view.setAlpha(0.6f);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Up code
                        view.setAlpha(1f);
                        return false;
                }
                return false;
            }
        });

        // Gives the second slot the same press feedback as the first.
        containerTwo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down code
                        view.setAlpha(0.6f);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Up code
                        view.setAlpha(1f);
                        return false;
                }
                return false;
            }
        });
    }

    /**
     * Left empty because this group binds through the list overload, which needs both children
     * together.
     */
    @Override
    public void fillWithContent(DataObjectRefactored data) {

    }

    /**
     * Precondition: dataItem must hold at least one element, since get(0) runs without a check.
     * The children of that element are the teasers. If the children are null or empty, every view
     * stays as it was.
     */
    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataItem) {
        final ArrayList<DataObjectRefactored> data = dataItem.get(0).getChildren();

        if (data != null && data.size() > 0) {
            DataObjectRefactored childData = data.get(0);

            // Builds a change key from the first two children only. For example, hashes 10 and 20
            // give 30. The int sum wraps on overflow, and children after the second do not affect
            // the key.
            int hashCodeOfData = 0;
            if (data.size() > 1) {
                hashCodeOfData = data.get(0).hashCode() + data.get(1).hashCode();
            } else if (data.size() == 1) {
                hashCodeOfData = data.get(0).hashCode();
            }

            // A stored -1 or any different key forces a full rebind. An equal key skips all view
            // updates, so a row bound again with the same children does not reload its images.
            if (getHashCodeOfData() == -1 || hashCodeOfData != getHashCodeOfData()) {
                // Clears state left by the previous bind. Without this, a child lacking an
                // overline, meta or image would keep the old row's overline text, click target or
                // bitmap.
                overlineTeaserOneTextView.setText("");
                overlineTeaserTwoTextView.setText("");
                containerOne.setOnClickListener(null);
                containerTwo.setOnClickListener(null);

                if (thumbnailTeaserOneImageView != null) {
                    thumbnailTeaserOneImageView.setImageBitmap(null);
                }

                if (thumbnailTeaserTwoImageView != null) {
                    thumbnailTeaserTwoImageView.setImageBitmap(null);
                }

                // Saves the new key before the views are filled. The next call with the same
                // children then skips binding.
                setHashCodeOfData(hashCodeOfData);

                // Each part of the first teaser is looked up on childData by a numeric content
                // type. Any lookup may return null, and each null case below either leaves the
                // matching view as it is or hides it.
                DataObjectContentRefactored overLine = findContentObjectInDataObject(childData, 5);
                DataObjectContentRefactored headlineOne = findContentObjectInDataObject(childData, 6);
                DataObjectContentRefactored creditsOne = findContentObjectInDataObject(childData, 12);
                DataObjectContentRefactored creditsSourceOne = findContentObjectInDataObject(childData, 23);

                // The image may sit in a nested object of type 15. If there is none, the image
                // content is looked up on the teaser object itself.
                DataObjectRefactored imageDataObject = getDataObjectByType(childData, 15);
                if (imageDataObject == null) {
                    imageDataObject = childData;
                }
                DataObjectContentRefactored imageContentObject = findContentObjectInDataObject(imageDataObject, 11);

                DataObjectContentRefactored teasertextOne = findContentObjectInDataObject(childData, 7);

                // A null or empty overline text hides the view. If the overline object is missing,
                // the view keeps its visibility from the last bind, though its text was cleared
                // above.
                if (overLine != null) {
                    if (overLine.getText() != null && !overLine.getText().equals("")) {
                        overlineTeaserOneTextView.setVisibility(View.VISIBLE);
                        overlineTeaserOneTextView.setText(overLine.getText());
                        overlineTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserOverlineFont());
                    } else {
                        overlineTeaserOneTextView.setVisibility(View.GONE);
                    }
                }

                // If the headline object is missing, the view keeps the text from the previous
                // bind, because the reset clears only the overlines.
                if (headlineOne != null) {
                    headlineTeaserOneTextView.setText(headlineOne.getText());
                    headlineTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserHeadlineFont());
                }

                // Builds the credits line as HTML. Credits alone are used as they are. A source
                // alone is wrapped in a black font tag. When both exist, they go through the
                // big_teaser_credits_string format, with the wrapped source as the second
                // argument. With neither, the string stays empty and the view shows nothing.
                String dateOneHtmlText = "";
                if (creditsOne != null && creditsSourceOne == null) {
                    dateOneHtmlText = creditsOne.getText();
                }

                if (creditsOne == null && creditsSourceOne != null) {
                    dateOneHtmlText = "<font color=\"black\">" + creditsSourceOne.getText() + "</font>";
                }

                if (creditsOne != null && creditsSourceOne != null) {
                    dateOneHtmlText = String.format(itemView.getResources().getString(R.string.big_teaser_credits_string), creditsOne.getText(), "<font color=\"black\">" + creditsSourceOne.getText() + "</font>");
                }
                Spanned dateOneResult;
                // The Html.fromHtml form that takes a mode flag exists from API 24 on. API 24 and
                // newer pass FROM_HTML_MODE_LEGACY, and older devices use the one-argument form.
                if (Build.VERSION.SDK_INT > 23) {
                    dateOneResult = Html.fromHtml(dateOneHtmlText, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    dateOneResult = Html.fromHtml(dateOneHtmlText);
                }
                dateTeaserOneTextView.setText(dateOneResult);
                dateTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());

                // If there is no image content, the thumbnail is hidden. Otherwise the requested
                // size depends on whether the view is laid out yet.
                if (imageContentObject != null) {
                    thumbnailTeaserOneImageView.setVisibility(View.VISIBLE);
                    // A width of 0 means the view has not been laid out. In that case the size is
                    // computed in a pre-draw listener that runs once, after layout.
                    if (thumbnailTeaserOneImageView.getWidth() == 0) {
                        thumbnailTeaserOneImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // On phones, each side is 20% of the screen width; for example,
                                // 1080 px gives 216 and the size "216x216". On tablets, the view's
                                // own width is used.
                                int tempWidth;
                                if (AppUtils.isTablet(itemView.getContext())) {
                                    tempWidth = thumbnailTeaserOneImageView.getWidth();
                                } else {
                                    tempWidth = Math.round(thumbnailTeaserOneImageView.getContext().getResources().getDisplayMetrics().widthPixels * 0.2f);
                                }

                                String imageSize = tempWidth + "x" + tempWidth;
                                // In tablet landscape a 16:9 image is requested: a width of 400
                                // gives round(400 / 1.77) = 226, so the size is "400x226". Tablet
                                // portrait keeps the square size.
                                if (AppUtils.isTablet(itemView.getContext())) {
                                    if (itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        // Load 16:9 image
                                        int newHeight = Math.round(tempWidth / 1.77f);
                                        imageSize = tempWidth + "x" + newHeight;
                                    }
                                }

                                loadBitmap(imageContentObject.getUrl(), thumbnailTeaserOneImageView, imageSize, false);
                                // The listener removes itself so the load happens only once.
                                // Returning false cancels the current drawing pass.
                                thumbnailTeaserOneImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                return false;
                            }
                        });
                    } else {
                        // The view is already laid out here, so the same size rule as the pre-draw
                        // path is applied right away.
                        int tempWidth;
                        if (AppUtils.isTablet(itemView.getContext())) {
                            tempWidth = thumbnailTeaserOneImageView.getWidth();
                        } else {
                            tempWidth = Math.round(thumbnailTeaserOneImageView.getContext().getResources().getDisplayMetrics().widthPixels * 0.2f);
                        }

                        String imageSize = tempWidth + "x" + tempWidth;
                        if (AppUtils.isTablet(itemView.getContext())) {
                            if (itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                // Load 16:9 image
                                int newHeight = Math.round(tempWidth / 1.77f);
                                imageSize = tempWidth + "x" + newHeight;
                            }
                        }
                        loadBitmap(imageContentObject.getUrl(), thumbnailTeaserOneImageView, imageSize, false);
                    }
                } else {
                    thumbnailTeaserOneImageView.setVisibility(View.GONE);
                }
                // Teaser text is set only when both the view and the content exist. Otherwise the
                // view keeps its current text.
                if (teaserTextTeaserOneTextView != null) {
                    if (teasertextOne != null) {
                        teaserTextTeaserOneTextView.setText(teasertextOne.getText());
                        teaserTextTeaserOneTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserTeaserFont());
                    }
                }
                final DataObjectMetaRefactored metaDataItemOne = childData.getMeta();
                if (metaDataItemOne != null) {
                    // A click listener is attached only when meta exists; the reset above cleared
                    // the earlier bind's listener.
                    containerOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            containerTwo.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            // Logs a "double_teaser_click" event with the headline text currently
                            // shown in slot one and the meta url. It then opens the target using
                            // that url and the source type.
                            TrackingManager.getInstance().trackEvent(v.getContext(), "double_teaser_click", AppHelper.createAnalyticsMap("", headlineTeaserOneTextView.getText().toString(), metaDataItemOne.getUrl()));
                            startActivity(v, metaDataItemOne.getUrl(), metaDataItemOne.getSource_type());
                        }
                    });
                }

                // The second teaser is filled only when there are at least two children. With one
                // child, slot two's texts and click listener are cleared.
                if (data.size() > 1) {
                    // childData is reused for the second teaser. The lookups, credits rules and
                    // image sizing that follow match slot one.
                    childData = data.get(1);

                    DataObjectContentRefactored overLineDouble = findContentObjectInDataObject(childData, 5);
                    DataObjectContentRefactored headlineDouble = findContentObjectInDataObject(childData, 6);
                    DataObjectContentRefactored creditsDouble = findContentObjectInDataObject(childData, 12);
                    DataObjectContentRefactored creditsSourceDouble = findContentObjectInDataObject(childData, 23);
                    DataObjectRefactored imageDataObjectDouble = getDataObjectByType(childData, 15);
                    if (imageDataObjectDouble == null) {
                        imageDataObjectDouble = childData;
                    }
                    DataObjectContentRefactored imageContentDouble = findContentObjectInDataObject(imageDataObjectDouble, 11);
                    DataObjectContentRefactored teaserTextDouble = findContentObjectInDataObject(childData, 7);

                    if (overLineDouble != null) {
                        if (overLineDouble.getText() != null && !overLineDouble.getText().equals("")) {
                            overlineTeaserTwoTextView.setVisibility(View.VISIBLE);
                            overlineTeaserTwoTextView.setText(overLineDouble.getText());
                            overlineTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserOverlineFont());
                        } else {
                            overlineTeaserTwoTextView.setVisibility(View.GONE);
                        }
                    }

                    if (headlineDouble != null) {
                        headlineTeaserTwoTextView.setText(headlineDouble.getText());
                        headlineTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserHeadlineFont());
                    }

                    String dateDoubleHtmlText = "";
                    if (creditsDouble != null && creditsSourceDouble == null) {
                        dateDoubleHtmlText = creditsDouble.getText();
                    }

                    if (creditsDouble == null && creditsSourceDouble != null) {
                        dateDoubleHtmlText = "<font color=\"black\">" + creditsSourceDouble.getText() + "</font>";
                    }

                    if (creditsDouble != null && creditsSourceDouble != null) {
                        dateDoubleHtmlText = String.format(itemView.getResources().getString(R.string.big_teaser_credits_string), creditsDouble.getText(), "<font color=\"black\">" + creditsSourceDouble.getText() + "</font>");
                    }
                    Spanned dateDoubleResult;
                    if (Build.VERSION.SDK_INT > 23) {
                        dateDoubleResult = Html.fromHtml(dateDoubleHtmlText, Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        dateDoubleResult = Html.fromHtml(dateDoubleHtmlText);
                    }
                    dateTeaserTwoTextView.setText(dateDoubleResult);
                    dateTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());

                    if (imageContentDouble != null) {
                        thumbnailTeaserTwoImageView.setVisibility(View.VISIBLE);
                        // Slot two uses getMeasuredWidth to decide whether to wait for layout. The
                        // size rule inside the listener matches slot one's.
                        if (thumbnailTeaserTwoImageView.getMeasuredWidth() == 0) {
                            thumbnailTeaserTwoImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    int tempWidth;
                                    if (AppUtils.isTablet(itemView.getContext())) {
                                        tempWidth = thumbnailTeaserTwoImageView.getWidth();
                                    } else {
                                        tempWidth = Math.round(thumbnailTeaserTwoImageView.getContext().getResources().getDisplayMetrics().widthPixels * 0.2f);
                                    }

                                    String imageSize = tempWidth + "x" + tempWidth;
                                    if (AppUtils.isTablet(itemView.getContext())) {
                                        if (itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                            // Load 16:9 image
                                            int newHeight = Math.round(tempWidth / 1.77f);
                                            imageSize = tempWidth + "x" + newHeight;
                                        }
                                    }

                                    loadBitmap(imageContentDouble.getUrl(), thumbnailTeaserTwoImageView, imageSize, false);
                                    thumbnailTeaserTwoImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                    return false;
                                }
                            });
                        } else {
                            int tempWidth;
                            if (AppUtils.isTablet(itemView.getContext())) {
                                tempWidth = thumbnailTeaserTwoImageView.getWidth();
                            } else {
                                tempWidth = Math.round(thumbnailTeaserTwoImageView.getContext().getResources().getDisplayMetrics().widthPixels * 0.2f);
                            }

                            String imageSize = tempWidth + "x" + tempWidth;
                            if (AppUtils.isTablet(itemView.getContext())) {
                                if (itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    // Load 16:9 image
                                    int newHeight = Math.round(tempWidth / 1.77f);
                                    imageSize = tempWidth + "x" + newHeight;
                                }
                            }
                            loadBitmap(imageContentDouble.getUrl(), thumbnailTeaserTwoImageView, imageSize, false);
                        }
                    } else {
                        thumbnailTeaserTwoImageView.setVisibility(View.GONE);
                    }
                    if (teaserTextTeaserTwoTextView != null) {
                        if (teaserTextDouble != null) {
                            teaserTextTeaserTwoTextView.setText(teaserTextDouble.getText());
                            teaserTextTeaserTwoTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserTeaserFont());
                        }
                    }

                    // Slot two's click listener is added only when meta and the container both
                    // exist. The reset above already removed the previous listener.
                    final DataObjectMetaRefactored metaDataItemTwo = childData.getMeta();
                    if (metaDataItemTwo != null) {
                        if (containerTwo != null) {
                            containerTwo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    containerTwo.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                                    // Logs the same event as slot one, using slot two's headline
                                    // text.
                                    TrackingManager.getInstance().trackEvent(v.getContext(), "double_teaser_click", AppHelper.createAnalyticsMap("", headlineTeaserTwoTextView.getText().toString(), metaDataItemTwo.getUrl()));
                                    startActivity(v, metaDataItemTwo.getUrl(), metaDataItemTwo.getSource_type());
                                }
                            });
                        }
                    }
                } else {
                    // With only one child, slot two's headline, credits and teaser text are
                    // blanked and its click is removed. Its overline text and bitmap were already
                    // cleared above, and its visibility settings stay as they were.
                    headlineTeaserTwoTextView.setText("");
                    dateTeaserTwoTextView.setText("");
                    if (teaserTextTeaserTwoTextView != null) {
                        teaserTextTeaserTwoTextView.setText("");
                    }
                    containerTwo.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Stores the flag and applies it at once. If the layout has no separator, only the flag
     * changes. This can be called before or after fillWithContent.
     */
    public void enableBottomSeparator(boolean isEnabled) {
        isBottomSeparatorEnabled = isEnabled;
        if (separator != null) {
            if (isBottomSeparatorEnabled) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
        }
    }
}
