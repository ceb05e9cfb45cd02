package elnevo.interred.de.apppublishing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;

/**
 * Lets the reader choose the edition the app shows ("AN" or "AZ"). From the settings it returns
 * RESULT_OK; at start (SHOULD_RETURN_RESULT false) the splash screen runs again, which then asks
 * for the data protection consent.
 */
public class ChooseAppActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_app);
        findViewById(R.id.choose_app_first_target).setOnClickListener(this);
        findViewById(R.id.choose_app_second_target).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both targets share this listener. Any view other than the first target picks "AZ".
        UserConfigurationManager.setTarget(getApplicationContext(), v.getId() == R.id.choose_app_first_target ? "AN" : "AZ");
        UserConfigurationManager.setTargetingDone(getApplicationContext());
        // A missing extra counts as true, so a caller must pass false to get the splash flow
        // instead of a result.
        if (getIntent().getBooleanExtra("SHOULD_RETURN_RESULT", true)) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
        // The screen finishes in both cases, so the chooser never stays on the back stack.
        finish();
    }
}
