/*
 * Looks up the kill screen entry for this app's version code in the config provider and shows its
 * text. A link button appears only if that entry marks the link active and gives a URL. Tapping
 * the button opens the URL with whatever app can view it.
 */
package elnevo.interred.de.apppublishing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;

/**
 * Shown instead of the app when the server lists this version as no longer supported. It has no
 * way onward; its link (from the kill screen entry of this version) leads to the store or a page.
 */
public class KillScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kill_screen);

        final TextView textView = findViewById(R.id.kill_screen_text);
        final Button linkButton = findViewById(R.id.kill_screen_button);
        FontManager fontManager = FontManager.getInstance(this);
        textView.setTypeface(fontManager.getOldVersionTextFont());
        linkButton.setTypeface(fontManager.getOldVersionButtonFont());
        // The button stays hidden unless a matching, active entry with a URL is found below.
        linkButton.setVisibility(View.GONE);

        // If the package lookup fails, the version stays empty, and the query then matches only
        // rows whose version is empty.
        String version = "";
        try {
            version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Cursor cursor = getContentResolver().query(ConfigContract.KillScreenEntry.CONTENT_URI, null,
                ConfigContract.KillScreenEntry.VERSION + " = ?", new String[]{version}, null);
        if (cursor != null) {
            // Only the first matching row is used. If no row matches, the layout's default text
            // stays and the button stays hidden.
            if (cursor.moveToFirst()) {
                // The entry's LINK_TEXT column fills the main text view. A null or empty value
                // keeps the layout text.
                String text = getColumn(cursor, ConfigContract.KillScreenEntry.LINK_TEXT);
                if (text != null && !text.equals("")) {
                    textView.setText(text);
                }
                final String linkUrl = getColumn(cursor, ConfigContract.KillScreenEntry.LINK_URL);
                String linkText = getColumn(cursor, ConfigContract.KillScreenEntry.LINK_TITLE);
                String linkActive = getColumn(cursor, ConfigContract.KillScreenEntry.LINK_ACTIVE);
                // Only "1", or "true" in any letter case, counts as active. A null or any other
                // value keeps the button hidden.
                boolean active = "1".equals(linkActive) || "true".equalsIgnoreCase(linkActive);
                if (active && linkUrl != null && !linkUrl.equals("")) {
                    // If the entry has no title, the label falls back to the kill_screen_button
                    // string.
                    linkButton.setText(linkText != null && !linkText.equals("") ? linkText : getString(R.string.kill_screen_button));
                    linkButton.setVisibility(View.VISIBLE);
                    linkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                            // If no installed app can handle the URL, the tap does nothing,
                            // instead of startActivity throwing ActivityNotFoundException.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
            cursor.close();
        }
    }

    /**
     * Returns null for a column the cursor lacks, instead of an error.
     */
    private static String getColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
