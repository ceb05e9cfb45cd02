/*
 * Binds a large teaser row from a type-4 child object: overline, headline, teaser text, an
 * author/date line and an optional image. fillWithContent(list) wraps the list in a temporary
 * parent and passes it to fillWithContent(object). That method skips all work when the data's hash
 * code equals the one the base holder stored at the last bind. Each text view gets its typeface
 * from FontManager, and the image is requested only once its view has a measured width. The row's
 * background and separator follow the teaser meta's colour, and a tap dims the row and, when the
 * meta has a URL, tracks the click and opens it.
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

public class BigTeaserViewHolder extends BaseViewHolder {

    private TextView bigTeaserOverlineTextView;
    private TextView bigTeaserHeadlineTextView;
    private TextView bigTeaserArticleTextTextView;
    private TextView bigTeaserDateAuthorTextView;
    private ImageView bigTeaserArticleImage;
    /**
     * Kept as a field rather than a local because the pre-draw listener reads it when it fires, so
     * a pending listener loads the URL of the most recent bind.
     */
    private DataObjectContentRefactored imageContent;
    private LinearLayout imageContainerLayout;
    private View separator;

    public BigTeaserViewHolder(View itemView) {
        super(itemView);

        bigTeaserOverlineTextView = itemView.findViewById(R.id.big_teaser_overline);
        bigTeaserHeadlineTextView = itemView.findViewById(R.id.big_teaser_headline);
        bigTeaserArticleTextTextView = itemView.findViewById(R.id.big_teaser_teasertext);
        bigTeaserDateAuthorTextView = itemView.findViewById(R.id.big_teaser_date_author);
        bigTeaserArticleImage = itemView.findViewById(R.id.big_teaser_image);
        separator = itemView.findViewById(R.id.separator_teaser);
        imageContainerLayout = itemView.findViewById(R.id.big_teaser_image_container_layout);

        bigTeaserArticleImage.setImageBitmap(null);
        if(bigTeaserArticleImage!=null) {

            // Replaces the layout id with one from ViewIdGenerator, so looking up
            // R.id.big_teaser_image inside this row no longer finds the image view.
            bigTeaserArticleImage.setId(ViewIdGenerator.generateViewId());
        }

        ImageView arrowImageView = itemView.findViewById(R.id.arrow_image_view);
        itemView.findViewById(R.id.big_teaser_container);

        //beim antippen abdunkeln
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN dims the row to 60% opacity and ACTION_UP or ACTION_CANCEL restores
                // full opacity; other actions such as ACTION_MOVE leave the alpha as it is.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.00f);
                        break;

                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.60f);
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs and the click listener set in fillWithContent still fires.
                return false;
            }
        });
    }


    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {

        //selber ne "dummy" dataobjectklasse anschmeissen und übergeben...
        DataObjectRefactored tempDataObject = new DataObjectRefactored();
        // The list becomes the children of an empty DataObjectRefactored, so getDataObjectByType
        // can search it like any other parent object.
        tempDataObject.setChildren(data);

        fillWithContent(tempDataObject);

    }

    @Override
    public void fillWithContent(final DataObjectRefactored data) {

        // The base holder reports -1 before the first bind; a matching hash code is treated as the
        // same data already shown, so a recycled row with equal data is not rebuilt.
        if(getHashCodeOfData() == -1 || data.hashCode() != getHashCodeOfData()) {

            // Cleared first because the overline is only set when an overline entry exists;
            // without this, a recycled row would keep the previous item's overline.
            bigTeaserOverlineTextView.setText("");
            setHashCodeOfData(data.hashCode());
            // The numeric codes select content entries of the teaser object; each lookup may
            // return null, and every use of these entries below checks for that.
            final DataObjectRefactored teaserObject = getDataObjectByType(data, 4);

            DataObjectContentRefactored overlineContent = findContentObjectInDataObject(teaserObject, 5);
            DataObjectContentRefactored headlineContent = findContentObjectInDataObject(teaserObject, 6);
            DataObjectContentRefactored teasertextContent = findContentObjectInDataObject(teaserObject, 7);
            DataObjectContentRefactored authorDateSecondaryContent = findContentObjectInDataObject(teaserObject, 23);
            DataObjectContentRefactored authorDateContent = findContentObjectInDataObject(teaserObject, 12);
            imageContent = findContentObjectInDataObject(teaserObject, 11);

            if(bigTeaserOverlineTextView!=null && overlineContent!= null) {
                bigTeaserOverlineTextView.setText(overlineContent.getText());
                bigTeaserOverlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserOverlineFont());
            }
            if(bigTeaserHeadlineTextView!=null && headlineContent!= null) {
                bigTeaserHeadlineTextView.setText(headlineContent.getText());
                bigTeaserHeadlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserHeadlineFont());
            }
            if(bigTeaserDateAuthorTextView!=null) {

                Spanned sp;
                // The secondary text is wrapped in this black font tag, so a text colour taken
                // from its meta below reaches only the part of the line outside the tag.
                String dateSecondaryString = "<font color=\"black\">";
                String dateStringCombined = "";

                // Three cases build the HTML: only the primary entry gives its plain text, only
                // the secondary gives the black-wrapped secondary text, and both fill the string
                // resource. With neither entry the string stays empty and the view is cleared.
                if(authorDateContent !=null && authorDateSecondaryContent ==null) {
                    dateStringCombined = authorDateContent.getText();
                }

                if(authorDateContent ==null && authorDateSecondaryContent !=null) {
                    dateStringCombined = dateSecondaryString + authorDateSecondaryContent.getText() + "</font>";
                }


                if (authorDateContent != null && authorDateSecondaryContent != null) {

                    // The resource format receives the primary text first and the wrapped
                    // secondary text second.
                    String format = bigTeaserArticleTextTextView.getResources().getString(R.string.big_teaser_credits_string);
                    dateStringCombined = String.format(format, authorDateContent.getText(), dateSecondaryString + authorDateSecondaryContent.getText() + "</font>");
                }


                if(authorDateSecondaryContent!=null) {
                    DataObjectMetaRefactored meta = authorDateSecondaryContent.getMeta();
                    if(meta!=null) {

                            String textColor = meta.getText_color();

                            if (textColor != null) {
                                // Colours may arrive with or without a leading '#'; for example
                                // "ff0000" is parsed as "#ff0000". Color.parseColor throws
                                // IllegalArgumentException for a value it cannot parse.
                                int textColorAsInt = 0;

                                if (!textColor.startsWith("#")) {
                                    textColorAsInt = Color.parseColor("#" + textColor);
                                } else {
                                    textColorAsInt = Color.parseColor(textColor);
                                }


                                // The text colour is only changed when the secondary entry's meta
                                // provides one.
                                bigTeaserDateAuthorTextView.setTextColor(textColorAsInt);

                            }
                        }
                }

                // SDK_INT above 23 means API 24 (N) and later, where the flags overload of
                // Html.fromHtml is used; older versions fall back to the single-argument form.
                if(Build.VERSION.SDK_INT>23)
                    sp = Html.fromHtml(dateStringCombined,Html.FROM_HTML_MODE_LEGACY);
                else
                    sp = Html.fromHtml(dateStringCombined);

                bigTeaserDateAuthorTextView.setText(sp);
                bigTeaserDateAuthorTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserAuthorDateFont());
            }

            if(bigTeaserArticleTextTextView!=null && teasertextContent!= null) {
                bigTeaserArticleTextTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserArticleFont());
                bigTeaserArticleTextTextView.setText(teasertextContent.getText());
            }

            // Without an image, the container gets weight 0 and the teaser text weight 1, so the
            // text fills the row; with an image, both get 0.5 and split it. Both branches set the
            // weights explicitly so a recycled row does not keep the other layout.
            if(imageContent == null && imageContainerLayout!=null) {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageContainerLayout.getLayoutParams();

                params.weight = 0.0f;

                LinearLayout.LayoutParams paramsArticleText = (LinearLayout.LayoutParams) bigTeaserArticleTextTextView.getLayoutParams();

                paramsArticleText.weight = 1.0f;

                bigTeaserArticleTextTextView.setLayoutParams(paramsArticleText);

                imageContainerLayout.setLayoutParams(params);
            } else if(imageContainerLayout!= null ){

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageContainerLayout.getLayoutParams();

                params.weight = 0.5f;

                LinearLayout.LayoutParams paramsArticleText = (LinearLayout.LayoutParams) bigTeaserArticleTextTextView.getLayoutParams();

                paramsArticleText.weight = 0.5f;

                bigTeaserArticleTextTextView.setLayoutParams(paramsArticleText);

                imageContainerLayout.setLayoutParams(params);

            }



            if(imageContent!=null && bigTeaserArticleImage!=null) {
                // The requested resolution is derived from the view's width, so loading waits for
                // a pre-draw pass in which the image view has been measured.
                final ViewTreeObserver observer = bigTeaserArticleImage.getViewTreeObserver();

                //bild erst laden, wenn die breite bekannt ist
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                            if(bigTeaserArticleImage.getMeasuredWidth() != 0) {

                                String resolutionString = "";

                                // The height is the width divided by 1.77 and rounded, a roughly
                                // 16:9 box; for example, a width of 1080 gives 1080 / 1.77 =
                                // 610.17, which yields "1080x610".
                                resolutionString = bigTeaserArticleImage.getMeasuredWidth() + "x" + Math.round(((float)bigTeaserArticleImage.getMeasuredWidth())/1.77f);

                                // Clears the old bitmap so the previous item's picture is not
                                // shown while the new one loads.
                                bigTeaserArticleImage.setImageBitmap(null);

                                if(imageContent != null) {

                                    loadBitmap(imageContent.getUrl(), bigTeaserArticleImage, resolutionString, false);
                                }

                                // The listener removes itself after its first request, so each
                                // bind loads at most once. While the width is still 0, it stays
                                // registered and retries on every draw pass.
                                bigTeaserArticleImage.getViewTreeObserver().removeOnPreDrawListener(this);

                            }

                        // Returning true lets every draw pass proceed, including the one that
                        // triggers the load.
                        return true;
                    }
                });
            }

            // With no image entry no load is started, so the bitmap is cleared here instead.
            if(imageContent == null) {

                bigTeaserArticleImage.setImageBitmap(null);
            }

            if (teaserObject.getMeta() != null) {


                // A non-empty colour gets a '#' prefix if it lacks one and becomes the row
                // background; the separator is then made INVISIBLE, which keeps its space. A null
                // or empty colour restores white and shows the separator.
                String backgroundColorString = teaserObject.getMeta().getBackground_color();

                if(backgroundColorString!=null && !backgroundColorString.equals("")) {
                    if (backgroundColorString != null && !backgroundColorString.equals("")) {
                        int backgroundColor = 0;

                        if (!backgroundColorString.startsWith("#")) {
                            backgroundColorString = "#" + backgroundColorString;
                        }

                        backgroundColor = Color.parseColor(backgroundColorString);

                        itemView.setBackgroundColor(backgroundColor);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.INVISIBLE);
                    }
                } else {

                    itemView.setBackgroundColor(ResourcesCompat.getColor(itemView.getResources(),
                            R.color.white, null));

                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // Without meta the row is white with its separator, as a recycled holder may
                // still show the previous item's colour.
                itemView.setBackgroundColor(ResourcesCompat.getColor(itemView.getResources(),
                        R.color.white, null));
                if (separator != null) {
                    separator.setVisibility(View.VISIBLE);
                }
            }

            // Replaced on every bind, so a click always uses this bind's teaserObject. It sends a
            // "big_teaser_click" event with the meta header text and URL, then opens the URL with
            // its source type; without meta or URL the click does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //link anklickbar..
                    if(teaserObject.getMeta()!=null && teaserObject.getMeta().getUrl() != null) {

                        TrackingManager.getInstance().trackEvent(v.getContext(), "big_teaser_click",
                                AppHelper.createAnalyticsMap("", teaserObject.getMeta().getHeader_text(), teaserObject.getMeta().getUrl()));

                        startActivity(v, teaserObject.getMeta().getUrl(), teaserObject.getMeta().getSource_type());

                    }

                }
            });

            }
        }

        /**
         * INVISIBLE keeps the separator's layout space. Each bind that is not skipped sets the
         * separator's visibility again, so a value set here earlier can be overwritten.
         */
        public void enableBottomSeparator(boolean enable) {

        if(enable)
            separator.setVisibility(View.VISIBLE);
        else
            separator.setVisibility(View.INVISIBLE);

        }
    }
