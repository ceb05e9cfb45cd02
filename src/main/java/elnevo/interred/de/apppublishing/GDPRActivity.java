/*
 * Shows the texts of the data protection policy with the smallest date from the config provider.
 * Its accept button stores a consent key built from that date and the app's version code. It then
 * restarts the splash screen with this screen's extras and closes, so the next start sees the
 * consent. The date found while reading the cursor is kept in a field, so the click listener can
 * build the key from it later.
 */
package elnevo.interred.de.apppublishing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;

/**
 * Asks for consent to the data protection terms. Consent is stored under the key the splash
 * screen checks ("gpdr_" + oldest policy date + version code); the splash screen then runs again
 * and goes on to the next screen, passing on a push URL.
 */
public class GDPRActivity extends AppCompatActivity {

    /**
     * This stays null until a row is read. If no row was read, the stored key contains the text
     * "null" in place of a date.
     */
    private String oldestDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);

        final TextView headline = findViewById(R.id.gdpr_headline);
        final TextView mainText = findViewById(R.id.gdpr_main_text);
        final TextView boxText = findViewById(R.id.gdpr_box_text);
        final Button acceptButton = findViewById(R.id.gdpr_accept_button);

        // The texts of the oldest policy, whose date the splash screen uses as the key.
        Cursor cursor = getContentResolver().query(ConfigContract.DataProtectionEntry.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String date = getColumn(cursor, ConfigContract.DataProtectionEntry.DATE);
                    // While oldestDate is null, every row is taken, including one with a null
                    // date. After that, a row wins only if its date sorts lower as text, so rows
                    // with a null date can no longer replace it.
                    if (oldestDate == null || (date != null && oldestDate.compareTo(date) > 0)) {
                        oldestDate = date;
                        headline.setText(getColumn(cursor, ConfigContract.DataProtectionEntry.GDPR_HEADLINE));
                        mainText.setText(getColumn(cursor, ConfigContract.DataProtectionEntry.GDPR_MAINTEXT));
                        boxText.setText(getColumn(cursor, ConfigContract.DataProtectionEntry.GDPR_BOXTEXT));
                        String buttonText = getColumn(cursor, ConfigContract.DataProtectionEntry.BUTTON_TEXT);
                        // A null or empty button text keeps the label set in the layout.
                        if (buttonText != null && !buttonText.equals("")) {
                            acceptButton.setText(buttonText);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the package lookup fails, the key ends in -1.
                int versionCode = -1;
                try {
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // For example, with the date "2018-05-25" and version code 42, the stored key is
                // "gpdr_2018-05-2542". A new version code therefore yields a key that has not been
                // stored yet.
                UserConfigurationManager.setGdprAccepted(getApplicationContext(), "gpdr_" + oldestDate + versionCode);
                Intent intent = new Intent(GDPRActivity.this, SplashActivity.class);
                // All extras are passed on unchanged, so the splash screen runs again with what
                // this screen was started with.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                // Finishing keeps the back button from returning to the consent screen.
                finish();
            }
        });
    }

    /**
     * getColumnIndex returns -1 for an absent column. In that case this returns null instead of
     * letting getString fail.
     */
    private static String getColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
