/*
 * Binds an article detail page: a fixed header (overline, headline, teaser, author, date and a
 * parallax image with caption) plus a body built at runtime from the children of the first data
 * object. fillWithContent(list) clears the body container, then walks each child slot and matches
 * its layout key against Constants.listTypes. Depending on the match, it adds ad views or
 * related-content boxes or wires the share bar; a slot without meta and of type 9 becomes an HTML
 * text view. A hash of the bound object, kept through the base class, decides whether the rebuild
 * runs. Separately, the constructor registers a pre-draw listener that sets up the parallax
 * scrolling once the image has a measured height. Sharing sends a plain-text intent through a
 * chooser.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import elnevo.interred.de.apppublishing.Constants;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;
import elnevo.interred.de.apppublishing.utils.customviews.ParallaxNestedScrollView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

/**
 * Holds the header views, share icons and scrollable parallax area of an article page; the public
 * fields are looked up once in the constructor and reused for every bind.
 */
public class ArticleViewHolder extends BaseViewHolder {
    public TextView overlineTextView;
    public ImageView authorImageView;

    public TextView dateTextView;
    public TextView headlineTextView;
    public TextView teaserTextView;
    public TextView authorTextView;
    public LinearLayout shareBarContentView;
    /**
     * The five share icon views, in the order of the one-to-five icon ids; filled at the end of
     * the constructor, with the same length as imageResources.
     */
    private ImageView[] views;
    /**
     * Becomes true only once initializeForParallax has attached its scroll listener; it stays
     * false when the image is shorter than the scroll view.
     */
    private boolean hasBeenInitialized;
    /**
     * Five share drawables, one per entry of views, in the same order.
     */
    private int[] imageResources = {R.drawable.facebook, R.drawable.twitter, R.drawable.g_plus, R.drawable.whatsapp, R.drawable.sms};

    public LinearLayout contentView;
    public ImageView parallaxScrollingImage;
    public TextView parallaxImageCaption;
    public ParallaxNestedScrollView nestedScrollView;
    public ImageView shareAction;
    public ImageView shareAppIconOne;
    public ImageView shareAppIconTwo;
    public ImageView shareAppIconThree;
    public ImageView shareAppIconFour;
    public ImageView shareAppIconFive;

    int counter = 0;

    /**
     * Every view is found by id, so itemView must come from a layout holding all these ids;
     * parallaxScrollingImage and nestedScrollView are dereferenced right away and would throw if
     * missing.
     */
    public ArticleViewHolder(View itemView) {
        super(itemView);
        overlineTextView = itemView.findViewById(R.id.article_detail_overline);
        headlineTextView = itemView.findViewById(R.id.article_detail_headline);
        authorImageView = itemView.findViewById(R.id.article_detail_author_image);
        teaserTextView = itemView.findViewById(R.id.article_detail_teaser);
        authorTextView = itemView.findViewById(R.id.article_detail_credits_text);
        dateTextView = itemView.findViewById(R.id.article_detail_timestamp);
        shareBarContentView = itemView.findViewById(R.id.share_bar_content_view);
        shareAppIconOne = itemView.findViewById(R.id.share_app_icon_one);
        shareAppIconTwo = itemView.findViewById(R.id.share_app_icon_two);
        shareAppIconThree = itemView.findViewById(R.id.share_app_icon_three);
        shareAppIconFour = itemView.findViewById(R.id.share_app_icon_four);
        shareAppIconFive = itemView.findViewById(R.id.share_app_icon_five);
        parallaxScrollingImage = itemView.findViewById(R.id.parallax_scrolling_image);
        parallaxImageCaption = itemView.findViewById(R.id.parallax_image_caption);
        nestedScrollView = itemView.findViewById(R.id.parallax_nested_scrollview);
        contentView = itemView.findViewById(R.id.detail_article_content_view);

        //init parallax stuff
        parallaxScrollingImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A measured height of 0 means layout has not happened yet; the listener stays
                // registered and checks again before the next frame.
                if (parallaxScrollingImage.getMeasuredHeight() > 0) {
                    initializeForParallax();
                    // The listener removes itself inside its own callback, so the setup runs only
                    // once per holder and no second scroll listener is added on later frames.
                    parallaxScrollingImage.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // The frame is drawn either way: an article without an image never gets a
                // measured height, and holding frames back would keep the window from drawing.
                return true;
            }
        });

        hasBeenInitialized = false;

        // Nested scrolling stays off until initializeForParallax finds the image at least as tall
        // as the scroll view and turns it on.
        nestedScrollView.setNestedScrollingEnabled(false);
        // This early call is skipped before layout, while the heights are still 0; the pre-draw
        // listener above runs the setup once real sizes exist.
        if (parallaxScrollingImage.getHeight() > 0) {
            initializeForParallax();
        }

        shareAction = itemView.findViewById(R.id.share_icon);
        // Index order follows the icon ids one to five, matching the order of imageResources.
        views = new ImageView[5];
        views[0] = shareAppIconOne;
        views[1] = shareAppIconTwo;
        views[2] = shareAppIconThree;
        views[3] = shareAppIconFour;
        views[4] = shareAppIconFive;
    }

    /**
     * Single-object binding does nothing here; this holder is bound through the list overload.
     */
    @Override
    public void fillWithContent(DataObjectRefactored dataObject) {

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataObjects) {
        // getDimension returns pixel values that are already scaled for the screen; these four
        // become the padding of each text block further down.
        float paddingLeftRightOffset = itemView.getResources().getDimension(R.dimen.detail_article_padding_left);
        float paddingRightOffset = itemView.getResources().getDimension(R.dimen.detail_article_padding_right);
        float paddingTopOffset = itemView.getResources().getDimension(R.dimen.slot_default_top_padding);
        float paddingBottomOffset = itemView.getResources().getDimension(R.dimen.slot_default_bottom_padding);

        // Every bind starts from an empty container, so body views from an earlier article never
        // stay behind.
        if (contentView != null) {
            contentView.removeAllViews();
            setHashCodeOfData(-1);
        }

        if (dataObjects != null && dataObjects.size() > 0) {

            // Only the first element is read; it carries both the header content and, as children,
            // the body slots.
            DataObjectRefactored articleDetailObject = dataObjects.get(0);

            // The content is rebuilt only when the first object differs by hash from the last one
            // bound; -1 means nothing has been bound yet. Emptying contentView above resets the
            // hash to -1, so the content is always filled again after the container is cleared.
            if (getHashCodeOfData() == -1 || articleDetailObject.hashCode() != getHashCodeOfData()) {
                setHashCodeOfData(articleDetailObject.hashCode());

                // Each lookup takes a type code; the content under 5, 6 and 7 goes to the
                // overline, headline and teaser views, and these three are used later without a
                // null check, so the article must contain them.
                DataObjectContentRefactored overlineContent = findContentObjectInDataObject(articleDetailObject, 5);
                DataObjectContentRefactored headlineContent = findContentObjectInDataObject(articleDetailObject, 6);
                DataObjectContentRefactored teaserContent = findContentObjectInDataObject(articleDetailObject, 7);

                // Author text and image live one level down, in the child object found with code
                // 16; each is applied only when found.
                DataObjectRefactored authObj = getDataObjectByType(articleDetailObject, 16);
                DataObjectContentRefactored authorContent = findContentObjectInDataObject(authObj, 23);
                DataObjectContentRefactored authImageContent = findContentObjectInDataObject(authObj, 11);

                DataObjectContentRefactored dateContent = findContentObjectInDataObject(articleDetailObject, 12);

                DataObjectRefactored shareBarObject = getDataObjectByType(articleDetailObject, 10);

                //Aus den restlichen Daten Layout befuellen
                DataObjectRefactored listBoxCaption = getDataObjectByType(articleDetailObject, 23);
                // This caption entry (code 11) supplies both the URL of the parallax image and its
                // caption text.
                DataObjectContentRefactored imageCaptionBody = findContentObjectInDataObject(listBoxCaption, 11);

                // Slots are appended to contentView in child order, so the body follows the order
                // of the data; a slot without meta is rendered only when its type is 9, and other
                // slots without meta are skipped.
                for (DataObjectRefactored slot : articleDetailObject.getChildren()) {

                    DataObjectMetaRefactored meta = slot.getMeta();
                    if (meta != null) {
                        String layoutId = meta.getLayout();
                        String type = meta.getType();

                        // The lookup key is the layout, then "_", then the type: layout "a" with
                        // type "b" gives "a_b". With a null type the key is the layout alone. A
                        // null layout with type "b" gives "null_b" through Java string
                        // concatenation.
                        if (type != null)
                        layoutId += "_" + type;

                        // Turning a null key into an empty string lets the equals calls below run
                        // without a NullPointerException.
                        if (layoutId == null)
                            layoutId = "";
                        // Keys are compared with fixed entries of Constants.listTypes; a key equal
                        // to none of the handled entries adds nothing to the body.
                        if (layoutId.equals(Constants.listTypes[12])) {
                            //AD BANNER
                            PublisherAdView adView = new PublisherAdView(itemView.getContext());
                            // This branch and the next differ in ad size and placement: here a
                            // medium rectangle centred both ways, below a banner with default
                            // gravity.
                            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                            LinearLayout.LayoutParams adViewLayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            adViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                            adView.setLayoutParams(adViewLayoutParams);
                            // The ad unit id is the external data value under "unit_id" of the
                            // slot's child with code 19; that child is used without a check, so
                            // every ad slot needs it.
                            adView.setAdUnitId(findDataObjectByType(slot, 19).getContent().getExternalData("unit_id"));
                            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                                    .build();
                            // Start loading the ad in the background.
                            adView.loadAd(adRequest);
                            contentView.addView(adView);
                        } else if (layoutId.equals(Constants.listTypes[7])) {
                            //it's an ad

                            PublisherAdView adView = new PublisherAdView(itemView.getContext());
                            adView.setAdSizes(AdSize.BANNER);
                            // Same unit id lookup as in the medium-rectangle branch, held in a
                            // local first.
                            DataObjectRefactored adObject = findDataObjectByType(slot, 19);
                            LinearLayout.LayoutParams adViewLayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            adView.setLayoutParams(adViewLayoutParams);
                            adView.setAdUnitId(adObject.getContent().getExternalData("unit_id"));
                            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                                    .build();
                            // Start loading the ad in the background.
                            adView.loadAd(adRequest);
                            contentView.addView(adView);

                        } else if (layoutId.equals(Constants.listTypes[19])) {
                            // Inflating with contentView as parent but attachToRoot false gives
                            // the box LinearLayout params without attaching it; where it goes is
                            // decided after its items are added.
                            View v = LayoutInflater.from(itemView.getContext()).inflate(R.layout.related_content_box_automtic,
                                    contentView, false);

                            // The box headline is the text of the slot's child with code 6, which
                            // the box must have.
                            DataObjectRefactored rchObject = findDataObjectByType(slot, 6);

                            ((TextView) v.findViewById(R.id.related_content_headline)).setText(rchObject.getContent().getText());

                            // The container is searched in the whole item view, not in
                            // contentView. Each slot of this kind empties it first, so with
                            // several such slots only the last box stays in it.
                            LinearLayout parentOfSlots = itemView.findViewById(R.id.related_content_automatic_container);
                            if (parentOfSlots != null) {
                                parentOfSlots.removeAllViews();
                            }

                            // Only children whose key equals listTypes[20] become items; unlike
                            // the outer loop, this key always gets "_" and the type appended, even
                            // when the type is null.
                            for (DataObjectRefactored slotOfSlot : slot.getChildren()) {
                                String slotOfSlotLayoutString = "";
                                DataObjectMetaRefactored slotOfSlotMetaData = slotOfSlot.getMeta();
                                if (slotOfSlotMetaData != null) {
                                    slotOfSlotLayoutString = slotOfSlotMetaData.getLayout() + "_" + slotOfSlotMetaData.getType();
                                }
                                if (slotOfSlotLayoutString.equals(Constants.listTypes[20])) {

                                    //AUTOMATIC
                                    View v1 = LayoutInflater.from(itemView.getContext()).inflate(R.layout.related_content_automatic_view,
                                            contentView, false);
                                    // Items are appended to the inflated box v, which the cast
                                    // requires to be a LinearLayout at its root.
                                    LinearLayout rcc = (LinearLayout) v;
                                    rcc.addView(v1);

                                    TextView ovNewsItemOne = v1.findViewById(R.id.article_teaser_overline_item_one);
                                    TextView hlNewsItemOne = v1.findViewById(R.id.article_teaser_headline_item_one);
                                    TextView teaserNewsItemOne = v1.findViewById(R.id.article_teaser_teaser_text_item_one);
                                    TextView dateNewsItemOne = v1.findViewById(R.id.article_teaser_date_item_one);
                                    ImageView imgNewsItemOne = v1.findViewById(R.id.article_teaser_thumbnail_item_one);

                                    DataObjectContentRefactored ovContentItemOne = findContentObjectInDataObject(slotOfSlot, 5);
                                    DataObjectContentRefactored hlContentItemOne = findContentObjectInDataObject(slotOfSlot, 6);
                                    DataObjectContentRefactored teaserContentItemOne = findContentObjectInDataObject(slotOfSlot, 7);
                                    DataObjectContentRefactored dateContentItemOne = findContentObjectInDataObject(slotOfSlot, 12);
                                    DataObjectRefactored imgItemObjectRefactored = getDataObjectByType(slotOfSlot, 15);

                                    DataObjectContentRefactored imgContentItemOne = findContentObjectInDataObject(imgItemObjectRefactored, 11);


                                    // Each thumbnail gets a fresh id, since every item inflated
                                    // from the same layout would otherwise carry the same
                                    // thumbnail id.
                                    imgNewsItemOne.setId(ViewIdGenerator.generateViewId());

                                    // Overline, headline and teaser are required for each item;
                                    // only the date falls back to an empty string, and the image
                                    // is loaded only when present.
                                    ovNewsItemOne.setText(ovContentItemOne.getText());
                                    hlNewsItemOne.setText(hlContentItemOne.getText());
                                    teaserNewsItemOne.setText(teaserContentItemOne.getText());
                                    dateNewsItemOne.setText(dateContentItemOne != null ? dateContentItemOne.getText() : "");
                                    if (imgContentItemOne != null) {
                                        // Thumbnails are requested with the "100x100" resize
                                        // string, the same one used for every image this holder
                                        // loads.
                                        loadBitmap(imgContentItemOne.getUrl(), imgNewsItemOne, null, "100x100");
                                    }


                                }


                            }


                            // The box goes into the dedicated container when the layout has one;
                            // otherwise it is appended to the body at this slot's position.
                            if (parentOfSlots == null) {
                                contentView.addView(v);

                            } else {
                                parentOfSlots.addView(v);
                            }


                        } else if (layoutId.equals(Constants.listTypes[21])) {
                            //MANUALLY

                            LinearLayout manualParent = (LinearLayout) LayoutInflater.from(itemView.getContext()).inflate(R.layout.related_content_box_manual,
                                    contentView, false);


                            // The manual box gets its headline the same way as the automatic one,
                            // but it is always appended to contentView, and its items are inflated
                            // against manualParent.
                            DataObjectRefactored rchObject = findDataObjectByType(slot, 6);

                            ((TextView) manualParent.findViewById(R.id.related_content_headline)).setText(rchObject.getContent().getText());

                            for (DataObjectRefactored slotOfSlot : slot.getChildren()) {
                                String slotOfSlotLayoutString = "";

                                DataObjectMetaRefactored slotOfSlotMetaData = slotOfSlot.getMeta();
                                if (slotOfSlotMetaData != null) {
                                    slotOfSlotLayoutString = slotOfSlotMetaData.getLayout() + "_" + slotOfSlotMetaData.getType();
                                }

                                // Only children keyed listTypes[22] become items; these items have
                                // no date field, and the fresh-id and "100x100" image rules of the
                                // automatic box apply.
                                if (slotOfSlotLayoutString.equals(Constants.listTypes[22])) {
                                    //MANUAL

                                    LinearLayout manualParentItem = (LinearLayout) LayoutInflater.from(itemView.getContext()).inflate(R.layout.related_content_manual_view,
                                            manualParent, false);

                                    TextView ovManualItem = manualParentItem.findViewById(R.id.article_teaser_overline_item_one);
                                    TextView hlManualItem = manualParentItem.findViewById(R.id.article_teaser_headline_item_one);
                                    TextView teaserManualItem = manualParentItem.findViewById(R.id.article_teaser_teaser_text_item_one);
                                    ImageView imgManualItem = manualParentItem.findViewById(R.id.article_teaser_thumbnail_item_one);

                                    DataObjectContentRefactored ovManualContent = findContentObjectInDataObject(slotOfSlot, 5);
                                    DataObjectContentRefactored hlManualContent = findContentObjectInDataObject(slotOfSlot, 6);
                                    DataObjectContentRefactored teaserManualContent = findContentObjectInDataObject(slotOfSlot, 7);
                                    DataObjectRefactored imgObj = getDataObjectByType(slotOfSlot, 15);
                                    DataObjectContentRefactored imgManualContent = findContentObjectInDataObject(imgObj, 11);

                                    imgManualItem.setId(ViewIdGenerator.generateViewId());

                                    ovManualItem.setText(ovManualContent.getText());
                                    hlManualItem.setText(hlManualContent.getText());
                                    teaserManualItem.setText(teaserManualContent.getText());
                                    if (imgManualContent != null) {
                                        loadBitmap(imgManualContent.getUrl(), imgManualItem, null, "100x100");
                                    }

                                    // Each item is added right after it is filled, so items keep
                                    // the order of the children.
                                    manualParent.addView(manualParentItem);
                                }
                            }

                            contentView.addView(manualParent);


                        } else if (layoutId.equals(Constants.listTypes[10])) {
                            //Share Bar

                            LayoutInflater.from(itemView.getContext()).inflate(R.layout.share_bar_layout,
                                    contentView, false);

                            // Share headline, description and URL come from codes 6, 9 and 16
                            // under this slot's child with code 10.
                            DataObjectRefactored shareBodyObj = getDataObjectByType(slot, 10);

                            DataObjectContentRefactored shareHeadlineContent = findContentObjectInDataObject(shareBodyObj, 6);
                            DataObjectContentRefactored shareDescriptionContent = findContentObjectInDataObject(shareBodyObj, 9);
                            DataObjectContentRefactored shareUrlContent = findContentObjectInDataObject(shareBodyObj, 16);

                            int[] imageIds = {R.id.share_app_icon_one, R.id.share_app_icon_two, R.id.share_app_icon_three, R.id.share_app_icon_four, R.id.share_app_icon_five};
                            if (shareBarContentView != null) {
                                // The listener captures the three content objects and reads them
                                // only on click. A view holds one click listener, so the one set
                                // after the loop replaces this when the article has its own share
                                // object.
                                shareBarContentView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The body joins description and URL with ": ", so
                                        // description "Story" and URL "u" give "Story: u".
                                        startShare(shareHeadlineContent.getText(), shareDescriptionContent.getText() + ": " + shareUrlContent.getUrl());
                                    }
                                });

                            }

                        }


                    } else if (slot.getType() == 9) {
                        //it is a text block
                        TextView textView = new TextView(itemView.getContext());
                        // Padding floats are cast to int, which drops the fraction: 16.8 px
                        // becomes 16.
                        textView.setPadding((int) paddingLeftRightOffset, (int) paddingTopOffset, (int) paddingRightOffset, (int) paddingBottomOffset);
                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        textView.setLayoutParams(lParams);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // From Android N the legacy mode flag is passed; older versions only
                            // offer the one-argument fromHtml.
                            textView.setText(Html.fromHtml(slot.getContent().getHtml(), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            textView.setText(Html.fromHtml(slot.getContent().getHtml()));
                        }
                        textView.setTextColor(ResourcesCompat.getColor(itemView.getResources(), R.color.detail_article_text_color, itemView.getContext().getTheme()));
                        // COMPLEX_UNIT_PX is used because getDimension has already converted to
                        // pixels; a scaled unit would apply the density a second time.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimension(R.dimen.detail_article_maintext_textsize));
                        textView.setTypeface(FontManager.getInstance(itemView.getContext()).getDetailArticleTextFont());
                        contentView.addView(textView);
                    }
                }


                // This runs after all slots, so its click listener replaces any set by a share-bar
                // slot in the loop.
                if (shareBarObject != null) {
                    findContentObjectInDataObject(shareBarObject, 11);
                    DataObjectContentRefactored headlineShareContent = findContentObjectInDataObject(shareBarObject, 6);
                    DataObjectContentRefactored descriptionShareContent = findContentObjectInDataObject(shareBarObject, 9);
                    DataObjectContentRefactored urlShareContent = findContentObjectInDataObject(shareBarObject, 16);

                    if (shareBarContentView != null) {
                        shareBarContentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startShare(headlineShareContent.getText(), descriptionShareContent.getText() + ": " + urlShareContent.getUrl());
                            }
                        });

                    }

                    for (int i = 0; i < imageResources.length; ++i) {

                    }
                }

                if (imageCaptionBody != null) {
                    // The caption object also supplies the header image, loaded with the same
                    // "100x100" resize string as the thumbnails.
                    loadBitmap(imageCaptionBody.getUrl(), parallaxScrollingImage, null, "100x100");
                    parallaxImageCaption.setText(imageCaptionBody.getText());
                }

                // Header texts are set after the body is built; overline, headline and teaser are
                // not null-checked, unlike author, author image and date.
                overlineTextView.setText(overlineContent.getText());
                overlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getDetailArticleOverlineFont());
                headlineTextView.setText(headlineContent.getText());
                headlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getDetailArticleHeadlineFont());
                teaserTextView.setText(teaserContent.getText());
                teaserTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());

                if (authorContent != null) {
                    authorTextView.setText(authorContent.getText());
                    authorTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());
                }


                if (isIdHasBeenGenerated()) {
                    authorImageView.setId(ViewIdGenerator.generateViewId());
                    setIdHasBeenGenerated(true);
                }

                if (authImageContent != null) {
                    loadBitmap(authImageContent.getUrl(), authorImageView, null, "100x100");
                }

                if (dateContent != null) {
                    // The timestamp view shows getDate, not getText, of the content with code 12.
                    dateTextView.setText(dateContent.getDate());
                    dateTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSmallTeaserDateFont());

                }

            }
        }
    }

    /**
     * Delegates to the base class loadBitmap, passing the resize string and true as its last
     * argument.
     */
    public void loadBitmap(String url, ImageView holderView, BitmapFactory.Options options, String resizeParam) {
        super.loadBitmap(url, holderView, resizeParam, true);
    }


    /**
     * Builds a plain-text ACTION_SEND with title as the subject and description as the body, and
     * shows it through a chooser titled "TEILEN".
     */
    private void startShare(String title, String description) {


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
        // setFlags replaces any flags already on the intent with these two.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(Intent.createChooser(shareIntent, "TEILEN"));
    }


    /**
     * Links the scroll offset of nestedScrollView to its vertical position in the window; both
     * heights must already be measured, which each caller ensures by checking the image height
     * first.
     */
    private void initializeForParallax() {
        int screenHeight = nestedScrollView.getContext().getResources()
                .getDisplayMetrics().heightPixels;
        int drawableImageViewHeight = parallaxScrollingImage.getHeight();
        // max_length is how far the image overflows the scroll view: an image of 1200 px in a
        // scroll view of 800 px gives 400; a negative value means the image is shorter.
        int max_length = drawableImageViewHeight - nestedScrollView.getHeight();
        int[] firstPosition = new int[2];
        nestedScrollView.getLocationInWindow(firstPosition);
        // A window y of 0 starts scrolled to the bottom of the image, and a y equal to the screen
        // height starts at the top; any other start position leaves the scroll as it is.
        if (firstPosition[1] == 0) {
            nestedScrollView.scrollTo(0, max_length);
        }
        if (firstPosition[1] == screenHeight) {
            nestedScrollView.scrollTo(0, 0);
        }
        // With max_length 0 or more the scroll listener is installed; otherwise the scroll view is
        // set to the image's own height at full width, and nested scrolling stays off.
        if (max_length >= 0) {
            // factor maps window position to scroll offset: 400 / 1920 ≈ 0.208, so a window y of
            // 960 scrolls to round(0.208 × 960) = 200, and a y of 1920 reaches the full 400.
            final float factor = ((float) max_length * 1.0f)
                    / (float) screenHeight;
            nestedScrollView.setNestedScrollingEnabled(true);
            nestedScrollView.getViewTreeObserver()
                    .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        // Kept per listener and starting at 0, so the first call with a non-zero
                        // position scrolls.
                        int lastScrolledTo = 0;

                        @Override
                        public void onScrollChanged() {
                            int[] position = new int[2];
                            nestedScrollView.getLocationInWindow(position);
                            // The guard skips the scroll when the scroll view has not moved in the
                            // window; scrolling inside it, including the scrollTo made here, then
                            // starts no further scroll.
                            if (lastScrolledTo != position[1]) {
                                nestedScrollView.scrollTo(0,
                                        Math.round(factor * ((float) position[1])));
                                lastScrolledTo = position[1];
                            }
                        }
                    });
            hasBeenInitialized = true;
        } else {

            // --> no scrolling needed
            nestedScrollView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            drawableImageViewHeight));
        }
    }
}
