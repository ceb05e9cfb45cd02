/*
 * Binds a teaser list item from the child data object of type 49 found in the bound data:
 * overline, headline, teaser text, a date and author credits line, an image, a background colour
 * and a click action. The constructor looks up the views once and dims the item while it is
 * pressed. fillWithContent redoes its work only when no hash is stored yet or the data's hash code
 * differs from the stored one. The image is requested from a pre-draw listener because its size
 * string needs the view's measured width. A click records an analytics event and then opens the
 * meta URL.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import java.util.ArrayList;

public class BigTeaserImageLeftViewHolder extends BaseViewHolder {

    private TextView bigTeaserOverlineTextView;
    private TextView bigTeaserHeadlineTextView;
    private TextView bigTeaserArticleTextTextView;
    private TextView bigTeaserDateAuthorTextView;
    private ImageView bigTeaserArticleImage;
    private View separator;
    /**
     * Held in a field rather than a local so the pre-draw listener reads it when it fires; it is
     * null when the referenced data has no type-11 content.
     */
    private DataObjectContentRefactored imageContent;

    public BigTeaserImageLeftViewHolder(View itemView) {
        super(itemView);

        bigTeaserOverlineTextView = itemView.findViewById(R.id.big_teaser_overline);
        bigTeaserHeadlineTextView = itemView.findViewById(R.id.big_teaser_headline);
        bigTeaserArticleTextTextView = itemView.findViewById(R.id.big_teaser_teasertext);
        bigTeaserDateAuthorTextView = itemView.findViewById(R.id.big_teaser_date_author);
        bigTeaserArticleImage = itemView.findViewById(R.id.big_teaser_image);
        separator = itemView.findViewById(R.id.separator_teaser);
        bigTeaserArticleImage.setImageBitmap(null);
        if (bigTeaserArticleImage != null) {
            // Replaces the layout id of the image view with one from ViewIdGenerator, so a later
            // lookup by R.id.big_teaser_image on this item no longer finds it.
            bigTeaserArticleImage.setId(ViewIdGenerator.generateViewId());
        }
        ImageView arrowImageView = itemView.findViewById(R.id.arrow_image_view);
        itemView.findViewById(R.id.big_teaser_container);

        // Dims the whole item to 60% opacity on press and restores full opacity on release or
        // cancel. Returning false leaves the event unconsumed, so the click listener set in
        // fillWithContent still fires.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1f);

                }
                return false;
            }
        });
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {
        // Wraps the list as the children of a new parent object, so both overloads share one
        // binding path.
        final DataObjectRefactored dataObj = new DataObjectRefactored();
        dataObj.setChildren(data);
        fillWithContent(dataObj);
    }

    @Override
    public void fillWithContent(final DataObjectRefactored data) {
        // A stored hash of -1 forces the first bind. After that, binding the same data again
        // (compared by hashCode) skips the whole body and keeps the views, colours and listener
        // from the earlier bind.
        if (getHashCodeOfData() == -1 || data.hashCode() != getHashCodeOfData()) {
            // Cleared first because the overline is set below only when overline content exists;
            // otherwise text from the previously bound item would stay.
            bigTeaserOverlineTextView.setText("");
            setHashCodeOfData(data.hashCode());

            // All fields are read from this type-49 child, not from data itself. It may be null,
            // which the meta checks further down allow for.
            DataObjectRefactored referencedData = getDataObjectByType(data, 49);

            final DataObjectContentRefactored overlineContent = findContentObjectInDataObject(referencedData, 5);
            final DataObjectContentRefactored headerContent = findContentObjectInDataObject(referencedData, 6);
            final DataObjectContentRefactored teaserTextContent = findContentObjectInDataObject(referencedData, 7);
            final DataObjectContentRefactored authorContent = findContentObjectInDataObject(referencedData, 23);
            final DataObjectContentRefactored dateContent = findContentObjectInDataObject(referencedData, 12);

            imageContent = findContentObjectInDataObject(referencedData, 11);

            if (bigTeaserOverlineTextView != null && overlineContent != null) {
                bigTeaserOverlineTextView.setText(overlineContent.getText());
                bigTeaserOverlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserOverlineFont());
            }
            if (bigTeaserHeadlineTextView != null && headerContent != null) {
                bigTeaserHeadlineTextView.setText(headerContent.getText());
                bigTeaserHeadlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserHeadlineFont());
            }

            // The credits line is written only when both date and author exist; otherwise the view
            // keeps its earlier text, colour and font.
            if (bigTeaserDateAuthorTextView != null && dateContent != null && authorContent != null) {
                // The author is wrapped in a black font tag before HTML parsing, so it renders
                // black in any case. The text colour set below therefore shows only on the date
                // and the rest of the resource string.
                String dateAuthorHtml = String.format(bigTeaserArticleTextTextView.getResources().getString(R.string.big_teaser_credits_string),
                        dateContent.getText(), "<font color=\"black\">" + authorContent.getText() + "</font>");
                DataObjectMetaRefactored authorMetaData = authorContent.getMeta();
                if (authorMetaData != null) {
                    String authorTextColor = authorMetaData.getText_color();
                    if (authorTextColor != null) {
                        int authorTextColorInt;
                        // A colour without a leading '#' gets one added, for example 'FF0000'
                        // becomes '#FF0000'. Color.parseColor throws IllegalArgumentException on
                        // any value it cannot parse.
                        if (!authorTextColor.startsWith("#")) {
                            authorTextColorInt = Color.parseColor("#" + authorTextColor);
                        } else {
                            authorTextColorInt = Color.parseColor(authorTextColor);
                        }

                        bigTeaserDateAuthorTextView.setTextColor(authorTextColorInt);
                    }
                }
                Spanned credits;
                // The two-argument fromHtml, called here with flags 0 (legacy mode), exists from
                // API 24, which is what SDK_INT > M selects. Older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    credits = Html.fromHtml(dateAuthorHtml, 0);
                } else {
                    credits = Html.fromHtml(dateAuthorHtml);
                }
                bigTeaserDateAuthorTextView.setText(credits);

                bigTeaserDateAuthorTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserAuthorDateFont());
            }

            if (bigTeaserArticleTextTextView != null && teaserTextContent != null) {
                bigTeaserArticleTextTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserArticleFont());
                bigTeaserArticleTextTextView.setText(teaserTextContent.getText());
            }

            if (imageContent != null && bigTeaserArticleImage != null) {

                // Load the image once it has been measured; height follows width at a 1.77 ratio
                bigTeaserArticleImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        String imageSizeString = "";
                        // For a measured width of 354 the size string is '354x200', since 354 /
                        // 1.77 = 200.
                        if (bigTeaserArticleImage.getMeasuredWidth() != 0) {
                            imageSizeString = bigTeaserArticleImage.getMeasuredWidth() + "x" + Math.round((((float) (bigTeaserArticleImage.getMeasuredWidth())) / 1.77f));
                            loadBitmap(imageContent.getUrl(), bigTeaserArticleImage, imageSizeString, true);
                            // The listener removes itself only after a non-zero width has been
                            // measured, so the image loads once per bind. Returning true lets the
                            // draw pass proceed while waiting for the measurement.
                            bigTeaserArticleImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
            }

            if (imageContent == null) {
                bigTeaserArticleImage.setImageBitmap(null);
            }
            String imageUrl = null;
            if (imageContent != null) {
                imageUrl = imageContent.getUrl();

            }

            // Resets the background and separator, so a recycled holder does not keep the
            // previous item's colour.
            itemView.setBackgroundColor(ResourcesCompat.getColor(itemView.getResources(),
                    R.color.white,
                    null));
            if (separator != null) {
                separator.setVisibility(View.VISIBLE);
            }

            // A non-empty meta background colour replaces the white set above and gets the same
            // '#' prefixing, for example '336699' becomes '#336699'. Any non-null value hides the
            // separator.
            if (referencedData != null && referencedData.getMeta() != null) {
                DataObjectMetaRefactored meta = referencedData.getMeta();
                String bgColorString = meta.getBackground_color();
                if (bgColorString != null) {
                    // An empty background string keeps the white background, but still hides
                    // the separator.
                    if (!bgColorString.equals("")) {
                        int bgColor;
                        if (!bgColorString.startsWith("#")) {
                            bgColorString = "#" + bgColorString;
                        }

                        bgColor = Color.parseColor(bgColorString);

                        itemView.setBackgroundColor(bgColor);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.INVISIBLE);
                    }

                }
            }


            // Copied into a final local so the anonymous click listener can capture it.
            final DataObjectRefactored finalReferencedData = referencedData;
            // setOnClickListener replaces the previous listener, so after a rebind the click
            // always refers to the current item's data.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks do nothing unless the referenced data carries a meta URL. When it
                    // does, a 'big_teaser_click' event with the header text and URL is tracked
                    // first, then startActivity opens the URL with its source type.
                    if (finalReferencedData != null && finalReferencedData.getMeta() != null) {
                        if (finalReferencedData.getMeta().getUrl() != null) {
                            TrackingManager.getInstance().trackEvent(view.getContext(),
                                    "big_teaser_click",
                                    AppHelper.createAnalyticsMap("",
                                            finalReferencedData.getMeta().getHeader_text(),
                                            finalReferencedData.getMeta().getUrl()));
                            startActivity(view, finalReferencedData.getMeta().getUrl(), finalReferencedData.getMeta().getSource_type());
                        }
                    }
                }
            });
        }
    }

}
