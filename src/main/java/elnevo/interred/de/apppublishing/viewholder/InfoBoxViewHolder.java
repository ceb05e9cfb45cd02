/*
 * Binds one content item: from a DataObjectRefactored it picks child objects by type number and
 * shows their HTML-parsed text in the overline, headline, teaser and main-text views. It also
 * shows the first media child with an http URL as an image with a caption. The constructor looks
 * up the views and sets their fonts once. fillWithContent can then be called on each bind, either
 * with a single object or with a list whose first element is used. The image is requested on the
 * first pre-draw pass, when the view's measured width is known.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import java.util.ArrayList;

/**
 * Itemviews für InfoBox und Opinion
 */
public class InfoBoxViewHolder extends BaseViewHolder {

    /**
     * These views are looked up once in the constructor and written on every bind. A part missing
     * from the data leaves whatever text the view already holds.
     */
    private TextView infoBoxOverline,
                     infoBoxHeadline,
                     infoBoxMainText,
                     infoBoxTeaserText,
                     infoBoxImageBu;
    private ImageView infoBoxImage;


    public InfoBoxViewHolder(View itemView) {
        super(itemView);
        infoBoxOverline = itemView.findViewById(R.id.info_box_opinion_overline);
        infoBoxOverline.setTypeface(FontManager.getInstance(itemView.getContext()).getInfoBoxOverlineFont());
        infoBoxHeadline = itemView.findViewById(R.id.info_box_opinion_headline);
        infoBoxHeadline.setTypeface(FontManager.getInstance(itemView.getContext()).getInfoBoxHeadlineFont());
        infoBoxMainText = itemView.findViewById(R.id.info_box_opinion_maintext);
        infoBoxMainText.setTypeface(FontManager.getInstance(itemView.getContext()).getInfoBoxMainTextFont());
        infoBoxImage = itemView.findViewById(R.id.info_box_opinion_image);
        infoBoxImageBu = itemView.findViewById(R.id.info_box_opinion_image_bu);
        infoBoxTeaserText = itemView.findViewById(R.id.info_box_opinion_teaser);
        infoBoxTeaserText.setTypeface(FontManager.getInstance(itemView.getContext()).getInfoBoxTeaserFont());
        // Replaces the image view's layout id with a generated one, so R.id.info_box_opinion_image
        // no longer finds this view after this line.
        infoBoxImage.setId(ViewIdGenerator.generateViewId());
    }



    /**
     * Only the first element is used. A null or empty list leaves every view untouched.
     */
    public void fillWithContent(ArrayList<DataObjectRefactored> contentObject) {
        if (contentObject != null && contentObject.size() > 0) {
            fillWithContent(contentObject.get(0));
        }
    }

    public void fillWithContent(DataObjectRefactored contentObject) {
            if (contentObject != null) {
                // Each lookup takes the child with the given type number, and the variable name
                // shows which view it fills. Every result is null-checked below before use.
                DataObjectRefactored headline = findDataObjectByType(contentObject, 6);
                DataObjectRefactored teaser = findDataObjectByType(contentObject, 7);
                DataObjectRefactored overline = findDataObjectByType(contentObject, 5);
                DataObjectRefactored maintext = findDataObjectByType(contentObject, 9);
                ArrayList<DataObjectRefactored> media = findAllDataObjectByType(contentObject, 11);

                DataObjectRefactored image = null;
                for (DataObjectRefactored item : media) {
                    if (!(item.getContent().getUrl().startsWith("http"))) {
                        continue;
                    }
                    image = item;
                    break;
                }
                // Final copy so the anonymous pre-draw listener below can capture it.
                final DataObjectRefactored mediaItemToSet = image;
                Spanned text;
                if (teaser != null && teaser.getContent() != null) {
                    // From API 24 (N) the flag form of fromHtml is used. Older releases only have
                    // the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        text = Html.fromHtml(teaser.getContent().getText(), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        text = Html.fromHtml(teaser.getContent().getText());
                    }
                    infoBoxTeaserText.setText(text);
                }
                if (overline != null && overline.getContent() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        text = Html.fromHtml(overline.getContent().getText(), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        text = Html.fromHtml(overline.getContent().getText());
                    }
                    infoBoxOverline.setText(text);
                }
                if (headline != null && headline.getContent() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        text = Html.fromHtml(headline.getContent().getText(), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        text = Html.fromHtml(headline.getContent().getText());
                    }
                    infoBoxHeadline.setText(text);
                }
                if (maintext != null && maintext.getContent() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        text = Html.fromHtml(maintext.getContent().getText(), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        text = Html.fromHtml(maintext.getContent().getText());
                    }
                    infoBoxMainText.setText(text);
                }
                if (mediaItemToSet != null) {
                    // The image width is not known before layout, so loading waits for the first
                    // pre-draw.
                    infoBoxImage.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    int width = infoBoxImage.getMeasuredWidth();
                                    // Height is width divided by 1.77, rounded, so a 354 px wide
                                    // view asks for "354x200".
                                    int height = Math.round((1.0f * width) / 1.77f);
                                    loadBitmap(mediaItemToSet.getContent().getUrl(), infoBoxImage, width + "x" + height, true);
                                    // The listener removes itself after its first call whatever
                                    // the width was. Returning false cancels the current draw
                                    // pass.
                                    infoBoxImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                    return false;
                                }
                            }
                    );
                    // The caption comes from the same media child as the image, and its font is
                    // set only here, not in the constructor.
                    if (mediaItemToSet.getContent() != null) {
                        Spanned text2;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            text2 = Html.fromHtml(mediaItemToSet.getContent().getText(), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            text2 = Html.fromHtml(mediaItemToSet.getContent().getText());
                        }
                        infoBoxImageBu.setText(text2);
                        infoBoxImageBu.setTypeface(FontManager.getInstance(itemView.getContext()).getMediaBuFont());
                    }
                }
            }
        }
}
