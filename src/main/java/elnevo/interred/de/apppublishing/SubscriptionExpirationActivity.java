/*
 * Shows how many days of the subscription remain, or that it has ended, and offers two ways out:
 * the region picker showing all regions, or plain closing. Both buttons and the back key go
 * through close, which first starts the tablet or phone main screen when the caller asked for it.
 */
package elnevo.interred.de.apppublishing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import elnevo.interred.de.apppublishing.utils.AppUtils;

/**
 * Tells that the subscription ends soon or has ended ({"data": remaining days}) and offers the
 * purchase flow of the region picker. With "should_start_next_activity" the main screen follows.
 */
public class SubscriptionExpirationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_expiration);

        int days = getIntent().getIntExtra("data", 0);
        TextView textView = findViewById(R.id.subscription_expiration_text);
        // A missing "data" extra reads as 0 and, like negative values, shows the expired text.
        if (days <= 0) {
            textView.setText(R.string.subscription_expired);
        } else {
            // The count both picks the plural form and fills the placeholder; in English, 1
            // selects the singular form and 3 the plural, each with the number filled in.
            textView.setText(getResources().getQuantityString(R.plurals.subscription_expires_in_days, days, days));
        }

        findViewById(R.id.subscription_expiration_offer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubscriptionExpirationActivity.this, RegionPickerActivity.class);
                intent.putExtra("show_user_all_regions", true);
                startActivity(intent);
                close();
            }
        });
        findViewById(R.id.subscription_expiration_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Back behaves like the close button, so the main screen still follows when requested.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (getIntent().getBooleanExtra("should_start_next_activity", false)) {
            startActivity(new Intent(this, AppUtils.isTablet(this) ? MainContentActivityTablet.class : MainContentActivity.class));
        }
        finish();
    }
}
