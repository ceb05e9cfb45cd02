/*
 * Shows a YouTube thumbnail with a play button and description for the media item of type 11
 * inside the bound data, and plays the video in the standalone YouTube player when the thumbnail
 * is tapped. The thumbnail view is initialized once per holder with the API key from resources.
 * Its asynchronous success callback stores the loader, which later binds reuse. currentVideoUrl is
 * shared between binds and that callback, so a bind made while initialization is pending still
 * decides which video the thumbnail shows.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.ArrayList;

public class FullWidthYoutubeVideoViewHolder extends BaseViewHolder {

    private YouTubeThumbnailView thumbnailView;
    private TextView videoDescription;
    private ImageView playButton;
    private YouTubeThumbnailLoader thumbnailLoader;
    private YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener;
    /**
     * Set to true as soon as initialize is called, before the result arrives, so a bind during
     * that wait goes to the reuse branch with a null loader.
     */
    private boolean isInitialized = false;
    /**
     * Written on every new bind and read by the initialization callback, which loads the latest
     * value.
     */
    private String currentVideoUrl;

    public FullWidthYoutubeVideoViewHolder(View view) {
        super(view);

        thumbnailView = view.findViewById(R.id.youtube_thumbnail);
        videoDescription = view.findViewById(R.id.youtube_video_description);
        playButton = view.findViewById(R.id.btnYoutube_player);

        // Generated ids replace the layout ids, so lookups by the layout ids will no longer find
        // these two views.
        playButton.setId(ViewIdGenerator.generateViewId());
        thumbnailView.setId(ViewIdGenerator.generateViewId());

        // One listener instance is shared by every setVideo call; its error callback is empty, so
        // a failed thumbnail leaves visibility unchanged.
        onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                TrackingManager.getInstance().trackEvent(youTubeThumbnailView.getContext(), "media_item_video_thumb", AppHelper.createAnalyticsMap("", "", ""));
                youTubeThumbnailView.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {

            }
        };
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {
        if(data != null && data.size() > 0) {
            fillWithContent(data.get(0));
        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {
        // data must be non-null; an object whose hash matches the last bound one is skipped.
        if (getHashCodeOfData() == -1 || (data.hashCode() != getHashCodeOfData())){
            setHashCodeOfData(data.hashCode());

            // The data must contain a type 11 item with content, since its content is read below
            // without null checks.
            final DataObjectRefactored mediaItem = findDataObjectByType(data, 11);
            findContentObjectInDataObject(data, 6);
            currentVideoUrl = mediaItem.getContent().getUrl();

            // The thumbnail view is initialized once; later binds reuse its loader
            if(!isInitialized) {
                thumbnailView.initialize(thumbnailView.getResources().getString(R.string.youtube_api_key),
                        new YouTubeThumbnailView.OnInitializedListener() {
                            @Override
                            public void onInitializationSuccess(YouTubeThumbnailView thumbnail,
                                                                YouTubeThumbnailLoader thumbnailLoader) {
                                Bitmap resizedIcon = ImageLoader.loadImageResource(itemView.getResources(), R.drawable.play_button);
                                if(resizedIcon != null) {
                                    playButton.setImageBitmap(resizedIcon);
                                }

                                FullWidthYoutubeVideoViewHolder.this.thumbnailLoader = thumbnailLoader;
                                // The video comes from the most recent bind, which may have
                                // happened while initialization was pending.
                                thumbnailLoader.setVideo(currentVideoUrl);

                                thumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
                            }

                            @Override
                            public void onInitializationFailure(YouTubeThumbnailView thumbnail,
                                                                YouTubeInitializationResult error) {
                            }
                        });
                isInitialized = true;
            } else {
                // The loader stays null until initialization succeeds; after a failure it remains
                // null, so later binds change only currentVideoUrl and no thumbnail loads.
                if(thumbnailLoader != null) {
                    thumbnailLoader.setVideo(mediaItem.getContent().getUrl());
                    thumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
                }
            }
            // The listener is replaced on each bind so a tap plays the media item bound last.
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL value is passed as the video id, playback starts at 100 milliseconds
                    // with autoplay and lightbox mode, and the cast requires the item view's
                    // context to be an Activity.
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity)itemView.getContext(),
                            itemView.getResources().getString(R.string.youtube_api_key), mediaItem.getContent().getUrl(),
                            100, true, true);
                    // If no installed app can handle the intent, the tap is silently ignored.
                    try {
                        itemView.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {}
                }
            });
            // The description is set on every new bind, whether or not the thumbnail has loaded.
            videoDescription.setText(mediaItem.getContent().getText());
        }
    }

}
