/*
 * Binds a data object to a YouTube cell: an underlined headline, the media item's text as
 * description, a thumbnail from the YouTube thumbnail API, and a click that opens the standalone
 * player. The thumbnail view is initialized once per holder. The loader that comes back is kept in
 * thumbnailLoader and reused on later binds, and currentVideoUrl carries the newest video URL into
 * the initialization callback. A bind is skipped when the data's hash code matches the one stored
 * by the previous bind.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.ArrayList;

public class DetailYoutubeViewHolder extends BaseViewHolder {


    private TextView videoHeadlineTextView;
    private TextView videoDescriptionTextView;
    private YouTubeThumbnailView thumbnailView;
    private ImageView playButton;
    /**
     * Set as soon as initialization is requested, not when it succeeds. If initialization fails,
     * thumbnailLoader stays null and later binds load no thumbnail.
     */
    private boolean isInitialized = false;
    private YouTubeThumbnailLoader thumbnailLoader;
    /**
     * One listener, created in the constructor, is shared by the initial load and every later
     * rebind.
     */
    private YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener;
    private String currentVideoUrl;


    public DetailYoutubeViewHolder(View itemView) {
        super(itemView);

        thumbnailView = itemView.findViewById(R.id.youtube_thumbnail);
        videoHeadlineTextView = itemView.findViewById(R.id.youtube_video_headline);
        videoDescriptionTextView = itemView.findViewById(R.id.youtube_video_description);
        videoDescriptionTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getMediaBuFont());
        videoHeadlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getMediaHeadlineFont());
        playButton = itemView.findViewById(R.id.btnYoutube_player);
        playButton.setId(ViewIdGenerator.generateViewId());
        thumbnailView.setId(ViewIdGenerator.generateViewId());


        onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                TrackingManager.getInstance().trackEvent(youTubeThumbnailView.getContext(), "media_item_video_thumb", AppHelper.createAnalyticsMap("", "", ""));
                youTubeThumbnailView.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.VISIBLE);
            }

            // Thumbnail errors are ignored, and the thumbnail view's visibility stays as it was.
            @Override
            public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {

            }
        };

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataList) {
        // A null or empty list leaves the holder unchanged, and only index 0 is bound.
        if (dataList != null  && dataList.size() > 0) {
            fillWithContent(dataList.get(0));
        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {

        // data must be non-null, because hashCode is called on it without a check. -1 means
        // nothing has been bound yet.
        if (getHashCodeOfData() == -1 || data.hashCode() != getHashCodeOfData()) {

            setHashCodeOfData(data.hashCode());

            final DataObjectRefactored mediaItem = findDataObjectByType(data, 11);
            // Null when there is no media item. In that case the initialization callback sets no
            // video.
            currentVideoUrl = mediaItem != null ? mediaItem.getContent().getUrl() : null;
            DataObjectContentRefactored headlineContent = findContentObjectInDataObject(data, 6);

            if (!isInitialized) {
                // Initialization is asynchronous; the callback loads the most recent bind's
                // video, so a rebind before it fires is not lost.
                thumbnailView.initialize(thumbnailView.getResources().getString(R.string.youtube_api_key), new YouTubeThumbnailView.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                        // The play button image is set only when initialization succeeds.
                        Bitmap playButtonImage = ImageLoader.loadImageResource(itemView.getResources(), R.drawable.play_button);
                        playButton.setImageBitmap(playButtonImage);
                        // Kept so that later binds can switch videos without initializing the view
                        // again.
                        thumbnailLoader = youTubeThumbnailLoader;
                        if (currentVideoUrl != null) {
                            youTubeThumbnailLoader.setVideo(currentVideoUrl);
                        }
                        youTubeThumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);

                    }

                    @Override
                    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

                    }
                });

                // Marked right after the request, so a bind that arrives while initialization is
                // still pending takes the else-if path below.
                isInitialized = true;
            } else if (thumbnailLoader != null && mediaItem != null) {
                thumbnailLoader.setVideo(mediaItem.getContent().getUrl());
                thumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
            }

            // A new listener is set on every bind, and it captures this bind's media item.
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaItem == null) {
                        return;
                    }

                    // The content URL is passed as the video id. Playback starts at 100 ms with
                    // autoplay and lightbox mode on, and the context must be an Activity because
                    // of the cast.
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                            (Activity) itemView.getContext(), itemView.getResources().getString(R.string.youtube_api_key), mediaItem.getContent().getUrl(), 100, true, true);
                    // If no activity can handle the intent, the exception is swallowed and the tap
                    // does nothing.
                    try {
                        itemView.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
            });



            // When there is no headline, the previous headline text stays in place.
            if (headlineContent != null) {
                SpannableString spanString = new SpannableString(headlineContent.getText());
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                videoHeadlineTextView.setText(spanString);
            }

            if (mediaItem != null && mediaItem.getContent() != null) {
                videoDescriptionTextView.setText(mediaItem.getContent().getText());
            }

        }

    }


}
