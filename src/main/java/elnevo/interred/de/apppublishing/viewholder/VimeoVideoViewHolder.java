/*
 * Binds a Vimeo video row. The headline and description text are set at once from the data object,
 * while the thumbnail and play action come from an asynchronous Vimeo API request for the video.
 * fillWithContent finds the video object and the title content inside the bound data object,
 * initialises VimeoClient, and fetches "/videos/" plus the video object's content url. On success
 * the callback picks a picture for the screen width and passes its link and the embed html to
 * loadThumbnail, which loads the image and wires the play button to VimeoPlayClickListener.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import com.vimeo.networking.Configuration;
import com.vimeo.networking.GsonDeserializer;
import com.vimeo.networking.VimeoClient;
import com.vimeo.networking.callbacks.ModelCallback;
import com.vimeo.networking.model.Picture;
import com.vimeo.networking.model.Video;
import com.vimeo.networking.model.error.VimeoError;

import java.util.ArrayList;

public class VimeoVideoViewHolder extends BaseViewHolder {

    private static final String CLIENT_ID = "YOUR_VIMEO_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_VIMEO_CLIENT_SECRET";

    private ImageView vimeoVideoStartButton;
    private ImageView thumbnailView;
    private TextView mediaTextView;
    private TextView headlineTextView;

    public VimeoVideoViewHolder(View view) {
        super(view);
        thumbnailView = view.findViewById(R.id.vimeo_thumbnail_view);
        headlineTextView = view.findViewById(R.id.vimeo_video_headline);
        mediaTextView = view.findViewById(R.id.vimeo_video_description);
        vimeoVideoStartButton = view.findViewById(R.id.btnVimeo_player);
        // Each holder's play button and thumbnail get a freshly generated view id in place of the
        // layout id.
        vimeoVideoStartButton.setId(ViewIdGenerator.generateViewId());
        thumbnailView.setId(ViewIdGenerator.generateViewId());
        mediaTextView.setTypeface(FontManager.getInstance(view.getContext()).getMediaBuFont());
        headlineTextView.setTypeface(FontManager.getInstance(view.getContext()).getMediaHeadlineFont());
    }


    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataObjects) {
        if (dataObjects != null && dataObjects.size() > 0)
            fillWithContent(dataObjects.get(0));
    }

    @Override
    public void fillWithContent(DataObjectRefactored dataObject) {
        // A hash code of -1 means never bound; the same hash code means this object is already
        // shown, so neither the texts nor the request are repeated.
        if(getHashCodeOfData() == -1 || getHashCodeOfData()!=dataObject.hashCode()){
            setHashCodeOfData(dataObject.hashCode());
            if (dataObject != null) {
                final DataObjectRefactored vimeoVideoDataObject = findDataObjectByType(dataObject, 11);
                final DataObjectContentRefactored title = findContentObjectInDataObject(dataObject, 6);
                // Captured so the callback can tell whether the holder was rebound to other data
                // before the response arrived.
                final int boundHashCode = dataObject.hashCode();

                VimeoClient.initialize(new Configuration.Builder(CLIENT_ID, CLIENT_SECRET, "public", null, new GsonDeserializer())
                        .setCacheDirectory(itemView.getContext().getCacheDir())
                        .build());

                VimeoClient.getInstance().fetchNetworkContent("/videos/" + vimeoVideoDataObject.getContent().getUrl(), new ModelCallback<Video>(Video.class) {
                    @Override
                    public void success(Video video) {
                        // A late reply for data no longer shown is dropped, so it cannot put
                        // another video's thumbnail or play action on this row.
                        if (getHashCodeOfData() != boundHashCode) {
                            return;
                        }
                        TrackingManager.getInstance().trackEvent(headlineTextView.getContext(), "media_item_video_thumb", AppHelper.createAnalyticsMap("", "", vimeoVideoDataObject.getMeta().getUrl()));
                        DisplayMetrics displayMetrics = itemView.getContext().getResources().getDisplayMetrics();

                        // Passes the full screen width in pixels, for example 1080 on a
                        // 1080-pixel-wide display, to choose among the video's picture sizes.
                        Picture picture = video.pictures.pictureForWidth(displayMetrics.widthPixels);
                        loadThumbnail(picture.link, video.embed.html);
                    }

                    @Override
                    public void failure(VimeoError error) {

                    }
                });

                SpannableString spannableString = new SpannableString(title.getText());
                // Underlines the whole headline, from index 0 to the end of the title.
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                headlineTextView.setText(spannableString);
                // The description comes from the video object's own text, not from the title
                // content.
                mediaTextView.setText(vimeoVideoDataObject.getContent().getText());
            }
        }
    }

    /**
     * Loads the thumbnail; the play button then opens the video's embed html.
     */
    private void loadThumbnail(String link, String html) {
        loadBitmap(link, thumbnailView, "100x100", true);
        vimeoVideoStartButton.setOnClickListener(new VimeoPlayClickListener(this, html));
    }

}
