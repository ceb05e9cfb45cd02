/*
 * Shows a headline image in a scroll view that code scrolls as the row moves in the window, so the
 * image drifts more slowly than the page. fillWithContent sets the viewport height and the
 * caption. It then waits on view-tree listeners for real measurements before it loads the image
 * and reruns initializeForParallax. initializeForParallax works out how much taller the image is
 * than the viewport and a speed factor. It keeps one scroll listener in scrollChangedListener that
 * maps the row's window position to a scroll offset. An optional gallery link shows a camera label
 * that opens GalleryActivity.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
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
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.CustomTypefaceSpan;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.customviews.ParallaxNestedScrollView;

import java.util.ArrayList;

/**
 * ViewHolder with parallax scrolling capability to be used in the parallax scrolling image view at the article headline.
 */

public class ParallaxScrollingImageViewHolder extends BaseViewHolder {

    /**
     * Viewport around the image; the parallax logic moves it with scrollTo calls, and
     * fillWithContent sets its height on each new bind.
     */
    public ParallaxNestedScrollView nestedScrollView;
    public ImageView parallaxScrollingImageImageView;
    /**
     * Set once initializeForParallax has registered a scroll listener; loadBitmap reads it to
     * decide whether to initialize right away.
     */
    private boolean hasBeenInitialized;
    public TextView parallaxScrollingImageText;
    private RelativeLayout shadowContainer;
    private LinearLayout cameraIconContainer;
    private TextView morePhotosTextView;
    /**
     * The scroll listener currently registered on the scroll view's tree observer, kept so
     * initializeForParallax can remove it before adding a replacement.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public ParallaxScrollingImageViewHolder(View itemView) {
        super(itemView);
        nestedScrollView = itemView.findViewById(R.id.parallax_nested_scrollview);
        // Nested scrolling starts off; initializeForParallax turns it on when the image is at
        // least as tall as the viewport.
        nestedScrollView.setNestedScrollingEnabled(false);
        nestedScrollView.setEnabled(false);
        parallaxScrollingImageImageView = itemView.findViewById(R.id.parallax_scrolling_image);
        hasBeenInitialized = false;
        parallaxScrollingImageText = itemView.findViewById(R.id.parallax_image_caption);
        shadowContainer = itemView.findViewById(R.id.shadow_container);
        cameraIconContainer = itemView.findViewById(R.id.camera_icon_container);
        morePhotosTextView = itemView.findViewById(R.id.more_photos_textview);
        // Runs before any layout pass, when view heights are normally still zero, so the shift and
        // factor come out as zero until the global-layout listeners rerun it with real sizes.
        initializeForParallax();
    }

    @Override
    public void fillWithContent(DataObjectRefactored dataObject) {

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataObjects) {

        // Only the first data object is used; a null or empty list leaves the holder unchanged.
        if(dataObjects != null && dataObjects.size() > 0){

            final DataObjectRefactored dataObject = dataObjects.get(0);
            DataObjectContentRefactored contentImage = null;
            DataObjectContentRefactored locationDate = null;
            DataObjectContentRefactored copyrights = null;
            final DataObjectMetaRefactored metaInformation;

            // -1 marks a holder that was never bound; a matching hash code means this data is
            // already shown, so the whole bind is skipped.
            if(getHashCodeOfData() == -1 || dataObject.hashCode() != getHashCodeOfData()){
                setHashCodeOfData(dataObject.hashCode());
                // The cast requires the scroll view's parent to be a RelativeLayout; the viewport
                // is 250 dp on phones and 400 dp on tablets, converted to pixels.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)nestedScrollView.getLayoutParams();
                int dp = 250;
                if (AppUtils.isTablet(itemView.getContext())){
                    dp = 400;
                }
                int pixels = AppUtils.dp2px(itemView.getResources(), dp);
                params.height = pixels;
                nestedScrollView.setLayoutParams(params);
                contentImage = findContentObjectInDataObject(dataObject, 11);
                locationDate = findContentObjectInDataObject(dataObject, 23);
                copyrights = findContentObjectInDataObject(dataObject, 9);

                if(contentImage != null){
                    metaInformation = dataObject.getMeta();

                    parallaxScrollingImageImageView.getId();
                    // Waits until the image view has a positive height, reruns the parallax setup
                    // with it, then removes itself so it acts once per registration.
                    parallaxScrollingImageImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (parallaxScrollingImageImageView.getHeight() > 0) {

                                initializeForParallax();
                                parallaxScrollingImageImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                    if (isIdHasBeenGenerated()) {
                        parallaxScrollingImageImageView.setId(ViewIdGenerator.generateViewId());
                        setIdHasBeenGenerated(true);
                    }

                    // With no locationDate the caption text is left as it was.
                    if (locationDate != null){
                        String locationDateString = locationDate.getText();
                        Typeface mediaBuFont = FontManager.getInstance(itemView.getContext()).getMediaBuFont();
                        Typeface mediaBuItalicFont = FontManager.getInstance(itemView.getContext()).getMediaBuItalicFont();
                        if (copyrights != null){
                            String completeText = locationDateString + " " + copyrights.getText();
                            SpannableStringBuilder sb = new SpannableStringBuilder(completeText);
                            CustomTypefaceSpan locationDateSpan = new CustomTypefaceSpan("", mediaBuFont);
                            sb.setSpan(locationDateSpan, 0, locationDateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            CustomTypefaceSpan copyrightsSpan = new CustomTypefaceSpan("", mediaBuItalicFont);
                            sb.setSpan(copyrightsSpan, locationDateString.length() + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            int color = ResourcesCompat.getColor(itemView.getResources(), R.color.black, itemView.getContext().getTheme());
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                            sb.setSpan(colorSpan, locationDateString.length() + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            parallaxScrollingImageText.setText(sb);
                        } else {
                            parallaxScrollingImageText.setText(locationDateString);
                            parallaxScrollingImageText.setTypeface(mediaBuFont);
                        }
                    }

                    // The anonymous listeners below need an effectively final reference to the
                    // image entry.
                    final DataObjectContentRefactored finalContentImage = contentImage;
                    // This pre-draw listener and the global-layout listener below each load the
                    // image once they see a nonzero measured size, then remove themselves, so the
                    // load starts on whichever callback comes first.
                    nestedScrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if(nestedScrollView.getMeasuredHeight() != 0 && nestedScrollView.getMeasuredWidth() != 0){
                                // The size string is the measured width by 1.2 times the measured
                                // height, rounded; a 1080 by 750 viewport gives "1080x900".
                                String size = nestedScrollView.getMeasuredWidth() + "x" + Math.round(nestedScrollView.getMeasuredHeight() * 1.2F);
                                loadSuperBitmap(finalContentImage.getUrl(),parallaxScrollingImageImageView,null, size);
                                nestedScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            // Returning true lets this draw pass proceed while the listener waits
                            // for a measured size.
                            return true;
                        }
                    });
                    nestedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if(nestedScrollView.getMeasuredHeight() != 0 && nestedScrollView.getMeasuredWidth() != 0){
                                String size = nestedScrollView.getMeasuredWidth() + "x" + Math.round(nestedScrollView.getMeasuredHeight() * 1.2F);
                                loadSuperBitmap(finalContentImage.getUrl(),parallaxScrollingImageImageView,null, size);
                                nestedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });

                    // A gallery URL in the meta data shows the camera label and wires it to the
                    // gallery; otherwise the shadow container is hidden.
                    if (metaInformation != null && metaInformation.getUrl() != null){
                        shadowContainer.setVisibility(View.VISIBLE);
                        final Bitmap mBitmap = ImageLoader.loadImageResource(itemView.getResources(), R.drawable.camera_icon_white);
                        // If icon is loadable, set left drawable to this view
                        if (mBitmap != null) {
                            // Scaling waits for a pre-draw pass so the text view's height is
                            // known; the listener removes itself after one run.
                            morePhotosTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    BitmapDrawable drawableLeft = new BitmapDrawable(itemView.getContext().getResources(), mBitmap);
                                    int desiredHeight = morePhotosTextView.getHeight();
                                    float realHeight = (float)(drawableLeft.getIntrinsicHeight());
                                    // Scales the icon to the text height and keeps its aspect
                                    // ratio: a text height of 40 and a 60 by 80 icon give a factor
                                    // of 0.5 and bounds of 30 by 40.
                                    float factor = desiredHeight * 1f / realHeight;
                                    int desiredWidth = (int) Math.round(drawableLeft.getIntrinsicWidth() * 1f * factor);
                                    drawableLeft.setBounds(0, 0, desiredWidth, desiredHeight);
                                    morePhotosTextView.setCompoundDrawablePadding(8);
                                    morePhotosTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                                    morePhotosTextView.setCompoundDrawables(drawableLeft, null, null, null);
                                    // Returning false cancels this draw pass, so the text view is
                                    // drawn next time with the icon in place.
                                    return false;
                                }
                            });
                        }
                        cameraIconContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each click sends two tracking events with the same gallery URL,
                                // then opens GalleryActivity with that URL under the "URL" extra.
                                TrackingManager.getInstance().trackEvent(v.getContext(), "small_media_click_gallery",
                                        AppHelper.createAnalyticsMap("", "", metaInformation.getUrl()));
                                Intent newActivity = new Intent(v.getContext(), GalleryActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("URL", metaInformation.getUrl());
                                newActivity.putExtras(bundle);
                                TrackingManager.getInstance().trackEvent(v.getContext(), "main_media_click_gallery",
                                        AppHelper.createAnalyticsMap("", "", metaInformation.getUrl()));
                                startActivity(newActivity);
                                ((AppCompatActivity)itemView.getContext()).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                            }
                        });
                    } else {
                        // INVISIBLE keeps the container's space in the layout, unlike GONE.
                        shadowContainer.setVisibility(View.INVISIBLE);
                    }

                }
            }

        }
    }

    /**
     * Reads the current image, viewport and screen heights; the result depends on the layout state
     * at the moment of the call.
     */
    private void initializeForParallax() {

        // determine maximum offset height for parallax scrolling. this depends on the screen height and the height of the image

        int screenHeight = nestedScrollView.getContext().getResources().getDisplayMetrics().heightPixels;

        int imageHeight = parallaxScrollingImageImageView.getHeight();

        final int viewPortHeight = nestedScrollView.getHeight();
        // Extra image height beyond the viewport, for example an image of 900 pixels in a
        // 750-pixel viewport gives 150; it is negative when the image is shorter.
        final int shiftHeight = imageHeight - viewPortHeight;

        int[] scrollViewLocationArray = new int[2];
        nestedScrollView.getLocationInWindow(scrollViewLocationArray);
        // A row whose top is at window y 0 shows the image scrolled to its lower end, and one
        // exactly at the screen height shows it from the top; other positions keep the current
        // offset until the listener moves it.
        if(scrollViewLocationArray[1] == 0) {
            nestedScrollView.scrollTo(0, shiftHeight);
        }
        if(scrollViewLocationArray[1] == screenHeight) {
            nestedScrollView.scrollTo(0, 0);
        }

        // Removing the old listener first keeps a single scroll listener active across repeated
        // calls from the constructor, layout callbacks and loadBitmap.
        if (scrollChangedListener != null) {
            nestedScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }

        // The factor is shift over screen height: a shift of 150 on a 2000-pixel screen gives
        // 0.075, so each window pixel of row position moves the image 0.075 pixels.
        if(shiftHeight >= 0){

            // determine factor for scrolling speed
            final float factor = (shiftHeight * 1.0f)/ (screenHeight * 1.0f);

            nestedScrollView.setNestedScrollingEnabled(true);

            // register an on scroll change listener

            scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

                // Starts at 0, so a change is only applied once the row's window y differs from
                // the last value handled.
                int lastScrolledTo = 0;

                @Override
                public void onScrollChanged() {
                    int[] scrollViewLocationArray = new int[2];

                    nestedScrollView.getLocationInWindow(scrollViewLocationArray);
                    if (lastScrolledTo != scrollViewLocationArray[1]) {
                        // Example: with factor 0.075 and the row at window y 1000, the viewport is
                        // scrolled to 75.
                        nestedScrollView.scrollTo(0, Math.round(factor * scrollViewLocationArray[1]));
                        this.lastScrolledTo = scrollViewLocationArray[1];
                    }
                }
            };
            nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
            hasBeenInitialized = true;
        } else {
            // An image shorter than the viewport leaves nothing to shift, so the viewport shrinks
            // to the image height at full width; these new params replace the earlier ones,
            // including any layout rules.
            ViewGroup.LayoutParams parentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
            nestedScrollView.setLayoutParams(parentParams);
        }
    }

    /**
     * Registers the same one-shot layout listener as fillWithContent, so parallax is set up again
     * once the image has a height. It then delegates to the base loader, and initializes right
     * away if no scroll listener has been set up yet.
     */
    public void loadBitmap(String filename, ImageView targetView, BitmapFactory.Options options, String size) {
        parallaxScrollingImageImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (parallaxScrollingImageImageView.getHeight() > 0) {

                    initializeForParallax();
                    parallaxScrollingImageImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        super.loadBitmap(filename, targetView, size, true);
        if(!hasBeenInitialized){
            initializeForParallax();
        }
    }

    /**
     * Looks up the "base" entry in the config provider's VALUE column and, if a row exists,
     * combines it with the filename into a network URI. With no cursor or no rows, the filename is
     * used unchanged. The cursor is closed before loading in original size.
     */
    private void loadSuperBitmap(String filename, ImageView targetView, BitmapFactory.Options options, String size){
        String[] projection = {
                "VALUE"
        };

        // Defines a string to contain the selection clause
        String selectionClause =  "KEY = ?";

        // Initializes an array to contain selection arguments
        String[] selectionArgs = {"base"};

        Cursor c = itemView.getContext().getContentResolver().query(
                ConfigContract.UrlEntry.CONTENT_URI, projection, selectionClause, selectionArgs, null
        );

        if(c != null){
            if(c.getCount() > 0){
                // Only the first matching row is read.
                c.moveToFirst();
                int column = c.getColumnIndex("VALUE");
                String base = c.getString(column);
                filename = NetworkUtils.buildNetworkUri(base, filename).toString();
            }
            c.close();
        }
        loadBitmapInOriginalSize(filename, targetView);
    }

}
