/*
 * Click handler for a Vimeo row's play button. It puts the video's embed html into a Bundle under
 * "HTML_PAYLOAD" and opens VimeoVideoActivity through the owning holder's startActivity, using the
 * holder's item view context for the Intent.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import elnevo.interred.de.apppublishing.VimeoVideoActivity;

class VimeoPlayClickListener implements View.OnClickListener {

    final VimeoVideoViewHolder viewHolder;
    final String html;

    VimeoPlayClickListener(VimeoVideoViewHolder holder, String html) {
        viewHolder = holder;
        this.html = html;
    }

    @Override
    public void onClick(View view) {
        Intent videoIntent = new Intent(viewHolder.itemView.getContext(), VimeoVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("HTML_PAYLOAD", html);
        videoIntent.putExtras(bundle);
        viewHolder.startActivity(videoIntent);
    }
}
