package elnevo.interred.de.apppublishing;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells that the registration went through (with the server's message, e.g. the start password,
 * when given as extra "message"); its button returns RESULT_OK to go on to the login.
 */
public class RegisterDoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_done);

        String message = getIntent().getStringExtra("message");
        // Without a message the layout's text stays.
        if (message != null && !message.equals("")) {
            ((TextView) findViewById(R.id.register_done_message)).setText(message);
        }
        findViewById(R.id.register_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with back keeps RESULT_CANCELED, so only this button goes on to the
                // login.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
