/*
 * Binds a teaser item whose text fields come from the type-18 child of the bound data and whose
 * image comes from that child's own type-15 child. It skips rebinding while the data's hash code
 * matches the stored one. Otherwise it fills overline, headline, teaser text and a date and author
 * credits line, using fonts from FontManager. It moves layout weight between the image container
 * and the teaser text depending on whether image content exists. It then requests the image from a
 * pre-draw listener once the view has a measured width.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import java.util.ArrayList;

public class BigTeaserImageViewHolder extends BaseViewHolder {

    private TextView bigTeaserOverlineTextView;
    private TextView bigTeaserHeadlineTextView;
    private TextView bigTeaserArticleTextTextView;
    private TextView bigTeaserDateAuthorTextView;
    private ImageView bigTeaserArticleImage;
    /**
     * Can be null when the layout lacks the container; the weight changes below are then skipped.
     */
    private LinearLayout imageContainerLayout;

    public BigTeaserImageViewHolder(View itemView) {
        super(itemView);

        bigTeaserOverlineTextView = itemView.findViewById(R.id.big_teaser_overline);
        bigTeaserHeadlineTextView = itemView.findViewById(R.id.big_teaser_headline);
        bigTeaserArticleTextTextView = itemView.findViewById(R.id.big_teaser_teasertext);
        imageContainerLayout = itemView.findViewById(R.id.big_teaser_image_container_layout);
        bigTeaserDateAuthorTextView = itemView.findViewById(R.id.big_teaser_date_author);
        bigTeaserArticleImage = itemView.findViewById(R.id.big_teaser_image);
        if (bigTeaserArticleImage != null) {
            // Swaps the layout id for a generated one, so a later lookup by R.id.big_teaser_image
            // on this item no longer finds the image view.
            bigTeaserArticleImage.setId(ViewIdGenerator.generateViewId());
        }
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {
        final DataObjectRefactored dataObj = new DataObjectRefactored();
        dataObj.setChildren(data);
        fillWithContent(dataObj);
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {
        // A stored hash of -1 forces the first bind; binding data with an unchanged hashCode
        // leaves every view as it was.
        if (getHashCodeOfData() == -1 || data.hashCode() != getHashCodeOfData()) {
            // Cleared because the overline is set only when overline content exists, which keeps
            // the previous item's text from showing.
            bigTeaserOverlineTextView.setText("");
            setHashCodeOfData(data.hashCode());

            DataObjectRefactored articleData = getDataObjectByType(data, 18);

            final DataObjectContentRefactored overlineContent = findContentObjectInDataObject(articleData, 5);
            final DataObjectContentRefactored headerContent = findContentObjectInDataObject(articleData, 6);
            final DataObjectContentRefactored teaserTextContent = findContentObjectInDataObject(articleData, 7);
            final DataObjectContentRefactored authorContent = findContentObjectInDataObject(articleData, 23);
            final DataObjectContentRefactored dateContent = findContentObjectInDataObject(articleData, 12);

            // The image sits one level deeper than the text. If this lookup yields no content,
            // imageContent is null and the text takes the full width below.
            DataObjectRefactored jpegImageData = getDataObjectByType(articleData, 15);
            final DataObjectContentRefactored imageContent = findContentObjectInDataObject(jpegImageData, 11);
            if (bigTeaserOverlineTextView != null && overlineContent != null) {
                bigTeaserOverlineTextView.setText(overlineContent.getText());
                bigTeaserOverlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserOverlineFont());
            }
            if (bigTeaserHeadlineTextView != null && headerContent != null) {
                bigTeaserHeadlineTextView.setText(headerContent.getText());
                bigTeaserHeadlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getBigTeaserHeadlineFont());
            }

            if (bigTeaserDateAuthorTextView != null && dateContent != null && authorContent != null) {
                // The author is inserted through getHtml() rather than getText(), so any markup it
                // carries is parsed along with the resource string.
                String dateAuthorHtml = String.format(bigTeaserArticleTextTextView.getResources().getString(R.string.big_teaser_credits_string),
                        dateContent.getText(), authorContent.getHtml());
                DataObjectMetaRefactored authorMetaData = authorContent.getMeta();
                if (authorMetaData != null) {
                    String authorTextColor = authorMetaData.getText_color();
                    if (authorTextColor != null) {
                        int authorTextColorInt;
                        // A missing '#' is prepended, for example 'FF0000' becomes '#FF0000'.
                        // Color.parseColor throws IllegalArgumentException on unparseable input.
                        if (!authorTextColor.startsWith("#")) {
                            authorTextColorInt = Color.parseColor("#" + authorTextColor);
                        } else {
                            authorTextColorInt = Color.parseColor(authorTextColor);
                        }

                        bigTeaserDateAuthorTextView.setTextColor(authorTextColorInt);
                    }
                }
                Spanned credits;
                // SDK_INT > M means API 24 or later, where fromHtml takes a flags argument; 0
                // selects legacy mode.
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

            // Without an image the text takes the full width, otherwise both share it equally
            if (imageContent == null) {
                if (imageContainerLayout != null) {

                    LinearLayout.LayoutParams imageContainerParams =
                            (LinearLayout.LayoutParams) imageContainerLayout.getLayoutParams();
                    // With weight 0 on the container and 1 on the text, all remaining width goes
                    // to the text. The later setLayoutParams calls make the parent lay out again
                    // with the new weights.
                    imageContainerParams.weight = 0;


                    // Both casts require the container and the teaser text to sit directly in a
                    // LinearLayout; any other parent's params would throw ClassCastException.
                    LinearLayout.LayoutParams textParams =
                            (LinearLayout.LayoutParams) bigTeaserArticleTextTextView.getLayoutParams();
                    textParams.weight = 1;


                    bigTeaserArticleTextTextView.setLayoutParams(textParams);
                    imageContainerLayout.setLayoutParams(imageContainerParams);


                }
            } else {
                if (imageContainerLayout != null) {

                    LinearLayout.LayoutParams imageContainerParams =
                            (LinearLayout.LayoutParams) imageContainerLayout.getLayoutParams();
                    // Equal 0.5 weights split the remaining width between image container and
                    // text. That split sets the width the image listener measures.
                    imageContainerParams.weight = 0.5f;
                    LinearLayout.LayoutParams textParams =
                            (LinearLayout.LayoutParams) bigTeaserArticleTextTextView.getLayoutParams();
                    textParams.weight = 0.5f;

                    bigTeaserArticleTextTextView.setLayoutParams(textParams);
                    imageContainerLayout.setLayoutParams(imageContainerParams);

                }
            }
            if (imageContent != null && bigTeaserArticleImage != null) {
                // Load the image once it has been measured; height follows width at a 1.77 ratio
                bigTeaserArticleImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        String imageSizeString = "";
                        if (bigTeaserArticleImage.getMeasuredWidth() != 0) {
                            // A measured width of 531 gives the size string '531x300', since 531 /
                            // 1.77 = 300.
                            imageSizeString = bigTeaserArticleImage.getMeasuredWidth() + "x" +
                                    Math.round((((float) (bigTeaserArticleImage.getMeasuredWidth())) / 1.77f));
                            loadBitmap(imageContent.getUrl(), bigTeaserArticleImage, imageSizeString, true);
                            // The listener removes itself only after a non-zero width has been
                            // measured, so the image loads once per bind. Returning true lets the
                            // current draw pass proceed until then.
                            bigTeaserArticleImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
            }
        }
    }

}
