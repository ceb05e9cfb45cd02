/*
 * Drives login and registration on a tablet layout that shows both forms on one screen. Each
 * button checks its own form, packs the endpoint URL and the field values into a Bundle and
 * restarts a loader whose callbacks receive this activity. Endpoint URLs come from the UrlEntry
 * rows of the config provider, read through readUrlEntry, with a resource fallback for the base.
 * onActivityResult either hands over to the tablet main screen after the region picker or, after a
 * finished registration, copies the registered address into the login form.
 */
package elnevo.interred.de.apppublishing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import elnevo.interred.de.apppublishing.utils.NetworkUtils;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;

/**
 * Login and registration on tablets: both forms side by side. The requests run as loaders whose
 * callbacks (LoginLoaderCallbacks, RegisterLoaderCallbacks) use the buttons and the progress bar.
 */
public class RegisterLoginActivityTablet extends AppCompatActivity {

    public final int REGION_CHOOSER_REQUEST_CODE = 202;

    /**
     * Separate ids keep the two requests apart; restartLoader drops any earlier load under the
     * same id, so tapping a button again starts a fresh request.
     */
    private static final int LOGIN_LOADER_ID = 7001;
    private static final int REGISTER_LOADER_ID = 7002;
    private static final int REGISTER_DONE_REQUEST_CODE = 23;

    /**
     * Public and nullable because the loader callbacks receive this activity and reach these views
     * from outside.
     */
    @Nullable
    public Button loginButton;
    @Nullable
    public Button registerButton;
    @Nullable
    public View progressBar;

    private EditText loginUsername;
    private EditText loginPassword;
    private EditText registerUsername;
    private CheckBox registerPrivacy;
    private CheckBox registerNewsletter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_login_tablet);

        loginButton = findViewById(R.id.login_form_login_button);
        registerButton = findViewById(R.id.register_form_register_button);
        progressBar = findViewById(R.id.register_login_progress_bar);
        loginUsername = findViewById(R.id.login_form_username_email_input);
        loginPassword = findViewById(R.id.login_form_password_input);
        registerUsername = findViewById(R.id.register_form_email_input);
        registerPrivacy = findViewById(R.id.register_form_privacy_checkbox);
        registerNewsletter = findViewById(R.id.register_form_newsletter_checkbox);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The non-short-circuit & checks both fields even when the first is empty, so each
                // empty field shows its error at once.
                if (isFilled(loginUsername) & isFilled(loginPassword)) {
                    Bundle args = new Bundle();
                    args.putString("URL", buildEndpointUrl(RegisterLoginActivityTablet.this, "login"));
                    args.putString("username", loginUsername.getText().toString());
                    args.putString("password", loginPassword.getText().toString());
                    getSupportLoaderManager().restartLoader(LOGIN_LOADER_ID, args, new LoginLoaderCallbacks(RegisterLoginActivityTablet.this));
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Privacy consent is required: without it the checkbox shows an error and no
                // request starts, while the newsletter choice is optional and is sent as "true" or
                // "false".
                if (isFilled(registerUsername)) {
                    if (!registerPrivacy.isChecked()) {
                        registerPrivacy.setError(getString(R.string.error_field_required));
                        return;
                    }
                    registerPrivacy.setError(null);
                    Bundle args = new Bundle();
                    args.putString("URL", buildEndpointUrl(RegisterLoginActivityTablet.this, "register"));
                    args.putString("username", registerUsername.getText().toString());
                    // This is always "true" here, since this line is reached only with the privacy
                    // box checked.
                    args.putString("optin_privacy", "true");
                    args.putString("optin_newsletter", String.valueOf(registerNewsletter.isChecked()));
                    getSupportLoaderManager().restartLoader(REGISTER_LOADER_ID, args, new RegisterLoaderCallbacks(RegisterLoginActivityTablet.this));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGION_CHOOSER_REQUEST_CODE) {
            // As on phones, the main screen opens after the region picker however it ended.
            startActivity(new Intent(this, MainContentActivityTablet.class));
            finish();
        } else if (requestCode == REGISTER_DONE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            loginUsername.setText(registerUsername.getText());
            loginPassword.requestFocus();
        }
    }

    /**
     * Marks an empty field with the required-field error and clears the error of a filled one;
     * text made only of spaces counts as filled.
     */
    private boolean isFilled(EditText editText) {
        if (editText.getText() == null || editText.getText().toString().equals("")) {
            editText.setError(getString(R.string.error_field_required));
            return false;
        }
        editText.setError(null);
        return true;
    }

    /**
     * The address of a login endpoint (UrlEntry key such as "login" or "register"): a path is
     * resolved against the stored base URL or, without one, the base_url resource.
     */
    @NonNull
    static String buildEndpointUrl(@NonNull Context context, @NonNull String key) {
        String baseUrl = readUrlEntry(context, "base");
        // An empty base entry, meaning no row or a null value, falls back to the base_url
        // resource.
        if (baseUrl.equals("")) {
            baseUrl = context.getString(R.string.base_url);
        }
        String path = readUrlEntry(context, key);
        // Absolute entries are used as they are: a "login" value starting with http is parsed
        // directly, while a relative path is combined with the base through
        // NetworkUtils.buildNetworkUri.
        Uri uri = path.startsWith("http") ? Uri.parse(path) : NetworkUtils.buildNetworkUri(baseUrl, path);
        return uri.toString();
    }

    @NonNull
    private static String readUrlEntry(@NonNull Context context, @NonNull String key) {
        String value = "";
        Cursor cursor = context.getContentResolver().query(ConfigContract.UrlEntry.CONTENT_URI, new String[]{"VALUE"}, "KEY= ?", new String[]{key}, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("VALUE")) != null) {
                value = cursor.getString(cursor.getColumnIndex("VALUE"));
            }
            cursor.close();
        }
        return value;
    }
}
