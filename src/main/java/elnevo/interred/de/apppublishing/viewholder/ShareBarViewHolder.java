/*
 * Binds a share bar row: the first data object's headline, subtitle and link content become the
 * subject and text of a plain-text share, offered through the system chooser when the whole row is
 * tapped. The constructor collects the five app-icon views and installs a touch listener that dims
 * the row while pressed and turns a release into performClick, which fires the click listener that
 * fillWithContent attaches. fillWithContent resolves the base URL from the config content
 * provider, builds the share text and draws the share and app icons; startShare then strips HTML
 * from the text and launches the chooser.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;

import java.util.ArrayList;

/**
 * This class represents the share bar
 */
public class ShareBarViewHolder extends BaseViewHolder {

    /**
     * Icons are drawn into views by index: the loop in fillWithContent pairs imageResources[i]
     * with views[i], so both arrays must keep the same length of five.
     */
    private int[] imageResources = new int[]{R.drawable.facebook, R.drawable.twitter, R.drawable.g_plus, R.drawable.whatsapp, R.drawable.sms};
    private ImageView[] views;
    private ImageView shareAction;


    /**
     * Constructor right inflating
     *
     * @param itemView pass the item view for inflation
     */
    public ShareBarViewHolder(View itemView) {
        super(itemView);
        ImageView shareOne = itemView.findViewById(R.id.share_app_icon_one);
        ImageView shareTwo = itemView.findViewById(R.id.share_app_icon_two);
        ImageView shareThree = itemView.findViewById(R.id.share_app_icon_three);
        ImageView shareFour = itemView.findViewById(R.id.share_app_icon_four);
        ImageView shareFive = itemView.findViewById(R.id.share_app_icon_five);
        shareAction = itemView.findViewById(R.id.share_icon);

        // The slot order here fixes which icon each view receives: views[0] gets the first entry
        // of imageResources, views[1] the second, and so on.
        views = new ImageView[5];
        views[0] = shareOne;
        views[1] = shareTwo;
        views[2] = shareThree;
        views[3] = shareFour;
        views[4] = shareFive;

        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every action returns true, so the row consumes the whole gesture; the click
                // therefore only happens through performClick on ACTION_UP, and ACTION_CANCEL
                // restores full opacity without clicking.
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: view.setAlpha(0.6f); return true;
                    case MotionEvent.ACTION_UP:
                        view.performClick();
                        view.setAlpha(1.0f);
                        return true;
                    case MotionEvent.ACTION_CANCEL: view.setAlpha(1.0f); return true;
                    default:
                        return true;

                }
            }
        });
    }

    /**
     * Method that deals with the content
     *
     * @param content pass the list of dataobjects
     */
    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> content) {
        if (content != null && content.size() > 0) {
            final DataObjectRefactored data = content.get(0);
            // Rebinds only when the stored hash is -1 or differs from this object's hashCode, so
            // binding the same object again skips the provider query and the icon decoding.
            if(getHashCodeOfData() == -1 ||
                    (data.hashCode() != getHashCodeOfData())) {
                setHashCodeOfData(data.hashCode());
                // content types: 6 headline, 9 subtitle, 16 link
                final DataObjectContentRefactored headline = findContentObjectInDataObject(data, 6);
                final DataObjectContentRefactored subtitle = findContentObjectInDataObject(data, 9);
                final DataObjectContentRefactored link = findContentObjectInDataObject(data, 16);
                // headlineText defaults to an empty string, but subtitleText stays null when
                // missing, because a null subtitle selects the link-only share text below.
                String headlineText = "";
                String subtitleText = null;
                if((headline != null)) {
                    headlineText = headline.getText();
                }

                if((subtitle != null)) {
                    subtitleText = subtitle.getText();
                }


                String base_url;

                String[] projection = new String[1];
                projection[0] = "VALUE";

                String selection = "KEY = ?";
                String[] selectionArgs = new String[1];
                selectionArgs[0] = "base";

                // Reads the VALUE column of the config row whose KEY is "base"; a null cursor or a
                // result with zero rows falls back to the R.string.base_url resource.
                Cursor cursor = itemView.getContext().getContentResolver().query(ConfigContract.UrlEntry.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null);

                if(cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        base_url = cursor.getString(cursor.getColumnIndex("VALUE"));
                    } else {
                        base_url = itemView.getContext().getResources().getString(R.string.base_url);
                    }
                    cursor.close();
                } else {
                    base_url = itemView.getContext().getResources().getString(R.string.base_url);
                }
                final String shareText;
                // Example: subtitle "Storm", link "/news/1" and base "B" give "Storm: B/news/1",
                // while a link beginning with "http" is used as is. Without a subtitle the base is
                // prepended whatever the link starts with.
                if(link != null){
                if(subtitleText != null) {
                    if(!link.getUrl().startsWith("http")) {
                        shareText = subtitleText + ": " + base_url + link.getUrl();
                    } else {
                        shareText = subtitleText + ": " + link.getUrl();
                    }
                } else {
                    shareText = base_url + link.getUrl();
                }
                } else {
                    // Sharing without a link is not offered, no click listener is set in that case
                    shareText = subtitleText;
                }

                final String shareHeadline = headlineText;
                // A click listener is attached only when headline, subtitle and link all exist, so
                // startShare is never reached from here with the null text of the no-link branch.
                if(headline != null && subtitle != null && link != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TrackingManager.getInstance().trackEvent(view.getContext(), "sharebar_click",
                                    AppHelper.createAnalyticsMap("", headline.getText(), link.getUrl()));
                            startShare(shareHeadline, shareText);
                        }
                    });
                }

                // Icons are reloaded only inside the rebind branch; a null bitmap leaves that
                // view's current image untouched.
                Bitmap shareIcon = ImageLoader.loadImageResource(itemView.getResources(), R.drawable.ic_share_black_48dp);
                if (shareIcon != null) {
                    shareAction.setImageBitmap(shareIcon);
                }


                for(int i = 0; i < imageResources.length; i++) {
                    Bitmap image = ImageLoader.loadImageResource(itemView.getResources(), imageResources[i]);
                    if(image != null) {
                        views[i].setImageBitmap(image);
                    }
                }
            }

        }
    }

    /**
     * Opens the share chooser with the given headline and text
     *
     * @param headline headline of content
     * @param text text
     */
    private void startShare(String headline, String text){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        Spanned shareContentSpanned;


        // Html.fromHtml parses the text as HTML and toString below keeps only the visible
        // characters, so markup does not reach the receiving app; the overload with a mode flag is
        // used from API 24 on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            shareContentSpanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }else{
            shareContentSpanned = Html.fromHtml(text);
        }


        shareIntent.putExtra(Intent.EXTRA_SUBJECT, headline);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContentSpanned.toString());
        shareIntent.setType("text/plain");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // If no activity can handle the chooser intent, the ActivityNotFoundException is turned
        // into a long toast instead of propagating.
        try{
            startActivity(Intent.createChooser(shareIntent, "TEILEN"));
        }catch(ActivityNotFoundException e){
            Toast.makeText(itemView.getContext(), itemView.getResources().
                    getString(R.string.no_share_method_found), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Not used for the share bar
     *
     * @param content pass the data object
     */
    @Override
    public void fillWithContent(DataObjectRefactored content) {
       // IGNORE
    }
}
