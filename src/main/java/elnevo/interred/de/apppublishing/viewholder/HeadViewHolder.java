/*
 * Binds the head section of a feed from one container object. The container holds an e-paper
 * notification (type 1), a feedback slot (type 2) and a big teaser (type 4), each picked by type.
 * fillWithContent does its work only when no hash code is recorded (-1) or the container's hash
 * code differs from the recorded one. It fills texts and fonts, attaches click listeners that open
 * the children's meta URLs through startActivity (the feedback slot via FeedbackClickListener),
 * and defers loading the teaser image until the image view has a measured width. Most views are
 * null-checked before use, so a view the layout lacks is skipped rather than filled.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import java.util.ArrayList;

public class HeadViewHolder extends BaseViewHolder
{
    private RelativeLayout feedbackContainer;
    private TextView feedbackText;
    private ImageView arrowImageView;
    private TextView bigTeaserArticleTextTextView;
    private TextView bigTeaserHeadlineTextView;
    private TextView bigTeaserOverlineTextView;
    private TextView dateTextFirstItem;
    private TextView bigTeaserDateAuthorTextView;
    private ImageView bigTeaserArticleImage;
    private ImageView feedbackSlotImageView;
    private TextView overlineFirstItem;
    private ImageView ePaperImageViewOne;
    private LinearLayout ePaperContainer;
    private View bigTeaserContainer;

    /**
     * Looks up the views and sets their fonts once. Fonts that fillWithContent sets again are
     * reapplied on every rebind.
     */
    public HeadViewHolder(View itemView)
    {
        super(itemView);
        overlineFirstItem = itemView.findViewById(R.id.overline_first_item);
        if (overlineFirstItem != null)
        {
            overlineFirstItem.setTypeface(FontManager.getInstance(itemView.getContext()).getEPaperOverlineFont());
        }

        dateTextFirstItem = itemView.findViewById(R.id.e_paper_notification_date_text_first_item);
        if (dateTextFirstItem != null)
        {
            dateTextFirstItem.setTypeface(FontManager.getInstance(itemView.getContext()).getEPaperNotificationDateFont());
        }

        ePaperImageViewOne = itemView.findViewById(R.id.e_paper_notification_image_item_one);

        feedbackText = itemView.findViewById(R.id.feedback_overline);
        feedbackText.setTypeface(FontManager.getInstance(itemView.getContext()).getFeedbackOverlineFont());

        feedbackContainer = itemView.findViewById(R.id.feedback_slot_container);
        feedbackSlotImageView = itemView.findViewById(R.id.feedback_slot_icon);

        bigTeaserOverlineTextView = itemView.findViewById(R.id.big_teaser_overline);
        bigTeaserHeadlineTextView = itemView.findViewById(R.id.big_teaser_headline);
        bigTeaserArticleTextTextView = itemView.findViewById(R.id.big_teaser_teasertext);
        ePaperContainer = itemView.findViewById(R.id.e_paper_container_view);

        bigTeaserDateAuthorTextView = itemView.findViewById(R.id.big_teaser_date_author);
        bigTeaserArticleImage = itemView.findViewById(R.id.big_teaser_image);
        if (bigTeaserArticleImage != null) {
            // Each holder's teaser image gets a freshly generated id in place of the layout id.
            // From here on, findViewById with R.id.big_teaser_image no longer finds this view.
            bigTeaserArticleImage.setId(ViewIdGenerator.generateViewId());
        }
        arrowImageView = itemView.findViewById(R.id.arrow_image_view);
        bigTeaserContainer = itemView.findViewById(R.id.big_teaser_container);
        // The color is resolved against the current context theme.
        bigTeaserContainer.setBackgroundColor(ResourcesCompat.getColor(itemView.getResources(), R.color.primaryColorFour, itemView.getContext().getTheme()));
        // Clears the feedback icon bitmap on down, up and cancel. Returning false leaves the event
        // unconsumed, so the container's own click handling still runs.
        feedbackContainer.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        feedbackSlotImageView.setImageBitmap(null);
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    {
                        feedbackSlotImageView.setImageBitmap(null);
                    }
                    break;
                }
            return false;
            }
        });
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
    public void fillWithContent(final DataObjectRefactored data)
    {
        if (data == null) return;
        // Skips all work when this same container, judged by its hash code, is already bound.
        if (getHashCodeOfData() == -1 || data.hashCode() != getHashCodeOfData())
        {
            setHashCodeOfData(data.hashCode());
            final DataObjectRefactored ePaperObject = getDataObjectByType(data, 1);
            DataObjectRefactored feedbackObject = getDataObjectByType(data, 2);
            final DataObjectRefactored teaserObject = getDataObjectByType(data, 4);
            // Only the size of this list is used, to decide whether the feedback overline is read.
            ArrayList<DataObjectRefactored> feedbackChildren = sortChildren(feedbackObject);
            DataObjectMetaRefactored textContainerMeta = data.getMeta();
            DataObjectContentRefactored ePaperOverline = null;
            DataObjectContentRefactored ePaperDate = null;
            DataObjectContentRefactored ePaperIcon = null;
            if (ePaperObject != null)
            {
                // Content types 5, 9 and 16 are read as the e-paper overline, date and icon.
                ePaperOverline = findContentObjectInDataObject(ePaperObject, 5);
                ePaperDate = findContentObjectInDataObject(ePaperObject, 9);
                ePaperIcon = findContentObjectInDataObject(ePaperObject, 16);
            }
            DataObjectContentRefactored feedbackOverline = null;
            if (feedbackObject != null && feedbackChildren.size() > 0)
            {
                feedbackOverline = findContentObjectInDataObject(feedbackObject, 5);
            }
            if (overlineFirstItem != null && ePaperOverline != null)    overlineFirstItem.setText(ePaperOverline.getText());
            // The date is written only when an icon content item also exists, because setText sits
            // inside the icon check.
            if (dateTextFirstItem != null && ePaperDate != null)
            {
                String date = ePaperDate.getText();
                if (ePaperIcon != null)
                {
                    if(ePaperIcon.getUrl() != null && ePaperIcon.getUrl().startsWith("res://") && arrowImageView != null)
                    {
                        String imageName = ePaperIcon.getUrl().replace("res://", "");
                        int resourceId = dateTextFirstItem.getContext().getResources().getIdentifier(imageName, "drawable",
                                dateTextFirstItem.getContext().getPackageName());
                        if(resourceId > 0)
                        {
                            arrowImageView.setImageResource(resourceId);
                        }
                        ePaperContainer.setOnClickListener(new View.OnClickListener()
                        {
                           @Override
                           public void onClick(View view)
                           {
                               // Unlike the teaser and feedback clicks, this one also passes the
                               // meta's source type to startActivity.
                               if (ePaperObject.getMeta() != null && ePaperObject.getMeta().getUrl() != null) startActivity(view, ePaperObject.getMeta().getUrl(), ePaperObject.getMeta().getSource_type());
                           }
                        });
                    }
                    if (ePaperIcon.getUrl() != null && ePaperIcon.getUrl().startsWith("http"))
                    {
                    }
                    dateTextFirstItem.setText(date);
                }
            }
            // The listener is attached only when the container has meta, yet the click opens the
            // teaser's own meta URL.
            if (textContainerMeta != null)
            {
                bigTeaserContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (teaserObject != null && teaserObject.getMeta() != null)
                        {
                            startActivity(v, teaserObject.getMeta().getUrl());
                        }
                    }
                });

            }

            if (feedbackText != null && feedbackOverline != null)
            {
                feedbackText.setText(feedbackOverline.getText());
                feedbackText.setTypeface(FontManager.getInstance(itemView.getContext()).getFeedbackOverlineFont());
            }
            if (feedbackObject != null)
            {
                // A new listener is attached on every rebind and replaces the previous one, so
                // clicks always open the current feedback object's URL.
                feedbackContainer.setOnClickListener(new FeedbackClickListener(this, feedbackObject));
            }

            // Teaser content types: 5 overline, 6 headline, 7 article text, 23 credits, 12 author
            // and 11 image.
            DataObjectContentRefactored ePaperTeaserOverline = findContentObjectInDataObject(teaserObject, 5);
            DataObjectContentRefactored ePaperTeaserHeadline = findContentObjectInDataObject(teaserObject, 6);
            DataObjectContentRefactored ePaperTeaserArticle = findContentObjectInDataObject(teaserObject, 7);
            DataObjectContentRefactored ePaperTeaserCredits = findContentObjectInDataObject(teaserObject, 23);
            DataObjectContentRefactored ePaperTeaserAuthor = findContentObjectInDataObject(teaserObject, 12);
            DataObjectContentRefactored imageObject = findContentObjectInDataObject(teaserObject, 11);

            if (bigTeaserOverlineTextView != null && ePaperTeaserOverline != null)
            {
                bigTeaserOverlineTextView.setText(ePaperTeaserOverline.getText());
                bigTeaserOverlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserOverlineFont());
            }
            if (bigTeaserHeadlineTextView != null && ePaperTeaserHeadline != null) {
                bigTeaserHeadlineTextView.setText(ePaperTeaserHeadline.getText());
                bigTeaserHeadlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserHeadlineFont());
            }
            // The credits line needs both author and credits. The format string receives the
            // author as plain text and the credits as HTML, and the result is then parsed as HTML.
            if (bigTeaserDateAuthorTextView != null && ePaperTeaserAuthor != null && ePaperTeaserCredits != null) {
                String author = String.format(bigTeaserArticleTextTextView.getResources().getString(R.string.big_teaser_credits_string),
                        ePaperTeaserAuthor.getText(),
                        ePaperTeaserCredits.getHtml());
                int textColorHex = 0;

                // The color may come with or without a leading '#'; for example, "FF0000" becomes
                // "#FF0000". Color.parseColor throws IllegalArgumentException for a string it
                // cannot parse. Without a color, the view keeps whatever text color it already
                // had.
                if (ePaperTeaserCredits.getMeta() != null)
                {
                    DataObjectMetaRefactored metaInfo = ePaperTeaserCredits.getMeta();
                    if (metaInfo.getText_color() != null)
                    {
                        String textColor = metaInfo.getText_color();
                        if (textColor != null)
                        {
                            if (!textColor.startsWith("#"))
                            {
                                textColorHex = Color.parseColor("#" + textColor);
                            }
                            else
                            {
                                textColorHex = Color.parseColor(textColor);
                            }
                            bigTeaserDateAuthorTextView.setTextColor(textColorHex);
                        }
                    }
                }
                Spanned htmlText = null;
                // API 24 and later use the overload that takes flags; older versions use the
                // single-argument form.
                if ( Build.VERSION.SDK_INT > 23)
                {
                    htmlText = Html.fromHtml(author, Html.FROM_HTML_MODE_LEGACY);
                }
                else
                {
                    htmlText = Html.fromHtml(author);
                }
                bigTeaserDateAuthorTextView.setText(htmlText);
                bigTeaserDateAuthorTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserAuthorDateFont());
            }
            if (bigTeaserArticleTextTextView != null && ePaperTeaserArticle != null)
            {
                bigTeaserArticleTextTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserArticleFont());
                bigTeaserArticleTextTextView.setText(ePaperTeaserArticle.getText());
            }
            // The image is loaded only when the teaser has a type 11 content item and the view
            // exists.
            if (imageObject != null && bigTeaserArticleImage != null)
            {
                bigTeaserArticleImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                {
                    @Override
                    public boolean onPreDraw()
                    {
                        // Width is 0 until layout, so the listener stays until a measured width
                        // exists. The image is requested at 16:9; for example, width 1080 gives
                        // height 610, so "1080x610" is requested. Returning true lets that
                        // frame draw.
                        if (bigTeaserArticleImage.getMeasuredWidth() != 0)
                        {
                            int height = Math.round(bigTeaserArticleImage.getMeasuredWidth()/ 1.77f);
                            String resolutionString = bigTeaserArticleImage.getMeasuredWidth() + "x" + height;
                            loadBitmap(imageObject.getUrl(), bigTeaserArticleImage, resolutionString, true);
                            bigTeaserArticleImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
            }
        }
    }
}
