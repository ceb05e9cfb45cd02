/*
 * Builds one radio button per entry of "popup_data" and checks the entry equal to "selected_item".
 * The first tap on a different button saves that choice and closes the screen.
 */
package elnevo.interred.de.apppublishing;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;

/**
 * A choice of a settings entry: {"popup_data" choices, "popup_save_key", "selected_item"}. The
 * chosen value is stored under the key and RESULT_OK returned.
 */
public class PopupWindowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_window);
        final String[] choices = getIntent().getStringArrayExtra("popup_data");
        final String saveKey = getIntent().getStringExtra("popup_save_key");
        String selected = getIntent().getStringExtra("selected_item");
        RadioGroup group = findViewById(R.id.popup_window_choices);
        if (choices != null) {
            for (int i = 0; i < choices.length; i++) {
                RadioButton button = new RadioButton(this);
                // View ids start at 1, so no button has an id of 0 or -1. A checked id n maps back
                // to choices[n - 1]; for example, id 3 is choices[2].
                button.setId(i + 1);
                button.setText(choices[i]);
                group.addView(button);
                if (choices[i].equals(selected)) {
                    // The preselection is made before the listener is attached, so it neither
                    // saves anything nor closes the screen.
                    group.check(button.getId());
                }
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id of -1 (selection cleared) is ignored, as is a missing save key or
                // choice list.
                if (choices != null && saveKey != null && checkedId > 0) {
                    UserConfigurationManager.setProperty(getApplicationContext(), saveKey, choices[checkedId - 1]);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
