/*
 * Hosts the login and registration pages in a ViewPager, with two tab buttons that switch between
 * them. The "activity_status" extra picks the start page only on a first start. A restore keeps
 * the page the user was on.
 */
package elnevo.interred.de.apppublishing;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import elnevo.interred.de.apppublishing.adapter.LoginRegisterAdapter;

/**
 * Login and registration, one page each (login first). The extra "activity_status" with the value
 * "status_register" opens the registration page.
 */
public class RegisterLoginActivity extends AppCompatActivity {

    /**
     * Kept as a field, so the tab listeners and showLoginPage can move it after onCreate.
     */
    protected ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_login);

        viewPager = findViewById(R.id.register_login_view_pager);
        viewPager.setAdapter(new LoginRegisterAdapter(getSupportFragmentManager()));

        final Button loginTab = findViewById(R.id.register_login_tab_login);
        final Button registerTab = findViewById(R.id.register_login_tab_register);
        loginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        registerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        // Checking savedInstanceState keeps a rotation from jumping back to registration after the
        // user has switched pages.
        if (savedInstanceState == null && "status_register".equals(getIntent().getStringExtra("activity_status"))) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Turns to the login page, e.g. after a registration.
     */
    public void showLoginPage() {
        viewPager.setCurrentItem(0);
    }
}
