/*
 * Binds one data object to an article image cell: an underlined headline, a caption that joins a
 * copy reference with black body text, an image requested at a 16:9 size taken from the measured
 * view width, and a gallery entry that opens GalleryActivity with the metadata URL. The list
 * overload binds only the first element. A bind is skipped when the data's hash code equals the
 * one stored by the previous bind, so rebinding the same data leaves the views as they are. Image
 * loading waits for layout through a pre-draw listener that removes itself once it sees a nonzero
 * width.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import elnevo.interred.de.apppublishing.GalleryActivity;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import java.util.ArrayList;

public class DetailArticleImage extends BaseViewHolder {

    private TextView articleImageHeadlineTextView;
    private ImageView articleImageView;
    private TextView articleImageBuTextView;
    /**
     * Package-private so that BitmapPreDrawListener can read this view's height and set its
     * compound drawable.
     */
    TextView morePhotosTextView;
    private LinearLayout morePhotosContainer;


    public DetailArticleImage(View itemView) {
        super(itemView);

        articleImageHeadlineTextView = itemView.findViewById(R.id.detail_article_image_headline);
        articleImageView = itemView.findViewById(R.id.detail_article_image);
        articleImageBuTextView = itemView.findViewById(R.id.detail_article_image_bu);
        morePhotosTextView = itemView.findViewById(R.id.text_more_photos);
        LinearLayout morePhotosIconContainer = itemView.findViewById(R.id.camera_icon_container);
        morePhotosContainer = itemView.findViewById(R.id.more_photos_container);
        RelativeLayout shadowContainer = itemView.findViewById(R.id.shadow_container);

        // Replaces the layout id of the image view with one from ViewIdGenerator.
        articleImageView.setId(ViewIdGenerator.generateViewId());

        articleImageHeadlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getMediaHeadlineFont());

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataList) {
        // A null or empty list leaves the holder unchanged, and elements after index 0 are
        // ignored.
        if (dataList != null  && dataList.size() > 0) {
            fillWithContent(dataList.get(0));
        }
    }

    @Override
    public void fillWithContent(final DataObjectRefactored data) {

        if (data != null) {

            // -1 means nothing has been bound yet. Otherwise, data with the same hash code as the
            // last bind returns early and leaves every view untouched.
            if ( getHashCodeOfData() != -1 && data.hashCode() == getHashCodeOfData()) {
                return;
            }

            // The hash is stored before any view is changed, so a repeated call with the same data
            // returns at the check above.
            setHashCodeOfData(data.hashCode());

            final DataObjectMetaRefactored metaInformation = data.getMeta();
            // Each part is looked up by its numeric type. Any lookup may return null, and each
            // branch below handles that case separately.
            final DataObjectContentRefactored headlineDataObject = findContentObjectInDataObject(data, 6);
            final DataObjectContentRefactored buDataObject = findContentObjectInDataObject(data, 23);
            final DataObjectContentRefactored captionDataObject = findContentObjectInDataObject(data, 9);
            final DataObjectRefactored imageDataObject = findDataObjectByType(data, 11);


            // When there is no headline, the text view keeps whatever text an earlier bind put
            // there.
            if (headlineDataObject != null) {
                SpannableString spanString = new SpannableString(headlineDataObject.getText());
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                articleImageHeadlineTextView.setText(spanString);
            }


            // An empty default keeps the concatenation and the span offset below valid when there
            // is no caption object.
            String copyReference = "";
            if (captionDataObject != null) {
                copyReference = captionDataObject.getText();
            }

            Typeface mediaBuFont = FontManager.getInstance(itemView.getContext()).getMediaBuFont();
            Typeface mediaBuItalicFont = FontManager.getInstance(itemView.getContext()).getMediaBuItalicFont();

            if (buDataObject != null) {
                SpannableStringBuilder buString = new SpannableStringBuilder(copyReference + " " + buDataObject.getText());
                // The color span starts just after the separating space, so only the body text
                // turns black. For example, a reference "AB" gives "AB text" with black from index
                // 3. With no reference, the text starts with a space and black starts at index 1.
                buString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(itemView.getResources(), R.color.black, itemView.getContext().getTheme())), copyReference.length() + 1, buString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                articleImageBuTextView.setText(buString);
            } else {
                articleImageBuTextView.setText(copyReference);
                // Only this branch sets the typeface. The branch above keeps whatever typeface the
                // view already has.
                articleImageBuTextView.setTypeface(mediaBuFont);
            }


            if (imageDataObject != null) {
                TrackingManager.getInstance().trackEvent(articleImageView.getContext(), "media_item_image", AppHelper.createAnalyticsMap("", "", ""));
                // Clears the previous bitmap so that a reused holder does not show the old image
                // while the new one loads.
                articleImageView.setImageBitmap(null);

                articleImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                            // wait until the view is measured, then request the image at a 16:9 size
                            if (articleImageView.getMeasuredWidth() != 0) {
                                // For example, a measured width of 1080 gives 1080 / 1.77 =
                                // 610.17, which rounds to 610, so the size string is "1080x610".
                                String aspectRatio = "" + articleImageView.getMeasuredWidth() + "x" + Math.round((articleImageView.getMeasuredWidth() / 1.77f));
                                loadBitmap(imageDataObject.getContent().getUrl(), articleImageView, aspectRatio, true);
                                // The listener is removed only after a nonzero width has been
                                // seen. Until then it stays registered and runs again on each
                                // pre-draw pass.
                                articleImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            }

                        // Returning false cancels the current drawing pass, including the passes
                        // where the width is still 0.
                        return false;
                    }
                });
            }

            // The gallery entry is shown only when the metadata carries a URL. Without one it is
            // hidden.
            if (metaInformation != null && metaInformation.getUrl() != null) {
                morePhotosContainer.setVisibility(View.VISIBLE);

                if (morePhotosTextView != null) {
                    morePhotosContainer.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageResource(itemView.getResources(), R.drawable.camera_icon_white);
                    morePhotosContainer.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(v.getContext(), GalleryActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The gallery receives the metadata URL under the extra key
                                    // "URL".
                                    bundle.putString("URL",metaInformation.getUrl());
                                    intent.putExtras(bundle);
                                    TrackingManager.getInstance().trackEvent(v.getContext(), "main_media_click_gallery", AppHelper.createAnalyticsMap("", "", metaInformation.getUrl()));
                                    // The cast on the next line requires the item view's context
                                    // to be an AppCompatActivity. Any other context throws
                                    // ClassCastException after the gallery has already been
                                    // started.
                                    startActivity(intent);
                                    ((AppCompatActivity) itemView.getContext()).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                }
                            }
                    );
                }
            } else {

                if (morePhotosContainer != null) {
                    // INVISIBLE hides the container but keeps its space in the layout, so the row
                    // height does not change.
                    morePhotosContainer.setVisibility(View.INVISIBLE);
                }

                if (morePhotosContainer != null) {
                    morePhotosContainer.setVisibility(View.INVISIBLE);
                }
            }

        }

    }




}
