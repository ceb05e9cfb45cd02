/*
 * Runs the onboarding pager and decides where the user goes when the tour ends. Whether the tour
 * ran before is fixed on first creation and kept across recreation, while the stored flag is set
 * straight away. Next advances page by page and, on the last page, ends the tour just as skip
 * does. finishTour then starts the login or main screen only on a first run, carrying the launch
 * intent's extras along.
 */
package elnevo.interred.de.apppublishing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import elnevo.interred.de.apppublishing.adapter.OnboardingAdapter;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;

/**
 * The onboarding tour: three pages. On the first start it leads on to the login (when required at
 * start) or to the main screen, passing on the extras of an external push; opened again from the
 * settings it just closes.
 */
public class WelcomeScreenActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private boolean shownBefore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        // Restoring the saved value matters because the flag is set to true just below: after a
        // rotation the stored flag would already read as started, and a first tour would close
        // without leading on.
        if (savedInstanceState != null) {
            shownBefore = savedInstanceState.getBoolean("shown_before");
        } else {
            shownBefore = UserConfigurationManager.onboardingAllreadyStarted(this);
        }
        UserConfigurationManager.setOnboardingStarted(this, true);

        viewPager = findViewById(R.id.welcome_view_pager);
        final OnboardingAdapter adapter = new OnboardingAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        final Button nextButton = findViewById(R.id.welcome_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a count of 3, getCount() - 1 is 2, so pages 0 and 1 advance and a tap on
                // page 2 ends the tour.
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    finishTour();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last page labels the button as start, and every other page as next.
                nextButton.setText(position == adapter.getCount() - 1 ? R.string.welcome_start : R.string.welcome_next);
            }
        });
        findViewById(R.id.welcome_skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTour();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("shown_before", shownBefore);
    }

    private void finishTour() {
        if (!shownBefore) {
            Class<?> next = AppUtils.isTablet(this) ? MainContentActivityTablet.class : MainContentActivity.class;
            // The login screen replaces the main screen only when the
            // login_register_startup_enabled resource is on and no "username_set" property is
            // stored.
            if (getResources().getBoolean(R.bool.login_register_startup_enabled)
                    && UserConfigurationManager.getProperty(this, "username_set", null) == null) {
                next = AppUtils.isTablet(this) ? RegisterLoginActivityTablet.class : RegisterLoginActivity.class;
            }
            Intent intent = new Intent(this, next);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
        finish();
    }
}
