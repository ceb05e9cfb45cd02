/*
 * Binds an article's credits block: a teaser text, an author/date line and a round author image
 * whose source depends on which entries exist. It reads the type-7, type-23 and type-11 entries of
 * the first list element and skips the bind when that element's hash code matches the stored one.
 * With an image entry, a square image is loaded once the view is measured. With only author/date
 * text, a bundled default author image is shown; with neither, the image and separator are removed
 * and the container's weight drops to 0. Both texts prefer plain text, fall back to HTML, and pass
 * through Html.fromHtml.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CreditsTeaserViewHolder extends BaseViewHolder {

    private CircleImageView authorImageView;
    private TextView creditsTextView, teaserTextView;
    private LinearLayout authorImageViewContainer;

    private View separator;

    public CreditsTeaserViewHolder(View itemView) {
        super(itemView);

        authorImageView = itemView.findViewById(R.id.article_detail_author_image);
        creditsTextView = itemView.findViewById(R.id.article_detail_credits_text);
        teaserTextView = itemView.findViewById(R.id.article_detail_teaser);
        authorImageViewContainer = itemView.findViewById(R.id.author_image_container);
        separator = itemView.findViewById(R.id.separator);
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {

        // A null or empty list leaves every view as it was.
        if(data != null && data.size() > 0) {

            DataObjectRefactored dataObject = data.get(0);

            if (getHashCodeOfData() == -1 || dataObject.hashCode() != getHashCodeOfData()) {
                setHashCodeOfData(dataObject.hashCode());

                DataObjectContentRefactored teasertextContent = findContentObjectInDataObject(dataObject, 7);

                findContentObjectInDataObject(dataObject, 23);

                DataObjectContentRefactored authorDateContent = findContentObjectInDataObject(dataObject, 23);

                DataObjectContentRefactored authorImageContent = findContentObjectInDataObject(dataObject, 11);

                // Visibility, separator and the 0.2 weight are reset before branching because the
                // last branch sets them to GONE and 0, and the holder may have been bound that way
                // before.
                authorImageView.setVisibility(View.VISIBLE);

                separator.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) authorImageViewContainer.getLayoutParams();
                params.weight = 0.2f;
                authorImageViewContainer.setLayoutParams(params);

                if (authorImageContent != null) {
                    //Resolution Image View
                    final ViewTreeObserver authorImageObserver = authorImageView.getViewTreeObserver();

                    authorImageObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {

                            if (authorImageView.getMeasuredWidth() != 0) {

                                int measuredImageWidth = authorImageView.getMeasuredWidth();

                                // The request is square, using the measured width for both sides;
                                // a width of 200 gives "200x200".
                                String resolutionString = "" + measuredImageWidth + "x" + measuredImageWidth;

                                loadBitmap(authorImageContent.getUrl(), authorImageView, resolutionString, true);

                                authorImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            }

                            // Returning false cancels the current drawing pass; this happens on
                            // every pass until the view has a width and the listener removes
                            // itself.
                            return false;
                        }
                    });

                } else if (authorDateContent != null && authorDateContent.getText() != null) {

                    //hier default bild generieren...
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // 160 is the baseline density (DisplayMetrics.DENSITY_DEFAULT), so
                    // decodeResource scales the default author image to that density rather than
                    // the screen's.
                    options.inTargetDensity = 160;
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(itemView.getResources(), R.drawable.default_author, options);

                    // A left padding of 20 pixels is added when the default image is shown; the
                    // no-image branch resets it to 0.
                    teaserTextView.setPadding(20, 0, 0, 0);

                    authorImageView.setVisibility(View.VISIBLE);

                    authorImageView.setImageBitmap(defaultBitmap);

                } else {
                    authorImageView.setVisibility(View.GONE);

                    separator.setVisibility(View.GONE);

                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) authorImageViewContainer.getLayoutParams();
                    params2.weight = 0;

                    teaserTextView.setPadding(0, 0, 0, 0);

                    authorImageViewContainer.setLayoutParams(params2);
                }

                //Teasertext
                teaserTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getDetailArticleTeaserFont());

                if (teasertextContent != null) {
                    //text bevorzugt, sonst html
                    String teaserString = teasertextContent.getText();

                    // An entry with null or empty text falls back to its HTML value, and either
                    // one is parsed as HTML.
                    if (teaserString == null || teaserString.equals(""))
                        teaserString = teasertextContent.getHtml();

                    // Build.VERSION_CODES.N is API 24, the same threshold as the SDK_INT > 23
                    // check used for the big teaser.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        teaserTextView.setText(Html.fromHtml(teaserString, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        teaserTextView.setText(Html.fromHtml(teaserString));
                    }
                }


                //Author Text
                if (authorDateContent != null) {
                    // The credits text and its font are only set when an author/date entry exists;
                    // otherwise the view keeps its earlier text.
                    creditsTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());
                    //text bevorzugt, sonst html
                    String authorDateString = authorDateContent.getText();

                    if (authorDateString == null || authorDateString.equals(""))
                        authorDateString = authorDateContent.getHtml();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        creditsTextView.setText(Html.fromHtml(authorDateString, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        creditsTextView.setText(Html.fromHtml(authorDateString));
                    }
                }

            }
        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {

    }

}
