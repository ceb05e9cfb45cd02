/*
 * Holds a YouTubePlayer field for a video row, but the constructor only calls the base class and
 * both fillWithContent overloads have empty bodies, so binding data leaves the row unchanged.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;

import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

import com.google.android.youtube.player.YouTubePlayer;

import java.util.ArrayList;

public class YoutubeVideoViewHolder extends BaseViewHolder {
    private YouTubePlayer youTubePlayer;

    public YoutubeVideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void fillWithContent(DataObjectRefactored dataObject) {

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataObjects) {

    }
}
