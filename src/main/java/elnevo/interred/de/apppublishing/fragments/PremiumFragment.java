/*
 * Builds the paywall view and applies FontManager typefaces to the headline, the text and both
 * buttons. The offer button opens RegionPickerActivity with show_user_all_regions set to true. The
 * login button shows only when UserConfigurationManager reports no valid login, and it opens the
 * tablet or phone login activity. The fragment keeps no state between its calls.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.RegionPickerActivity;
import elnevo.interred.de.apppublishing.RegisterLoginActivity;
import elnevo.interred.de.apppublishing.RegisterLoginActivityTablet;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;

/**
 * The paywall, shown for content the reader is not entitled to: the offer leads to the purchase
 * flow of the region picker, the login to the login screen.
 */
public class PremiumFragment extends BaseFragment {

    /**
     * The paywall takes no arguments, since everything it shows comes from layout, fonts and the
     * login state.
     */
    @NonNull
    public static PremiumFragment newInstance() {
        return new PremiumFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.premium_fragment, container, false);
        FontManager fontManager = FontManager.getInstance(requireContext());
        ((TextView) view.findViewById(R.id.premium_headline)).setTypeface(fontManager.getPremiumHeadlineFont());
        ((TextView) view.findViewById(R.id.premium_text)).setTypeface(fontManager.getPremiumTextFont());

        Button offerButton = view.findViewById(R.id.premium_offer_button);
        offerButton.setTypeface(fontManager.getPremiumAboButtonFont());
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegionPickerActivity.class);
                intent.putExtra("show_user_all_regions", true);
                startActivity(intent);
            }
        });

        Button loginButton = view.findViewById(R.id.premium_login_button);
        loginButton.setTypeface(fontManager.getPremiumButtonFont());
        // Visibility is decided once, when the view is created, so a login made elsewhere shows
        // only after the view is built again.
        loginButton.setVisibility(UserConfigurationManager.hasValidLogin(getContext()) ? View.GONE : View.VISIBLE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTablet from BaseFragment picks the tablet or the phone login activity.
                Intent intent = new Intent(getActivity(), isTablet() ? RegisterLoginActivityTablet.class : RegisterLoginActivity.class);
                // The "activity_status" extra is set to "status_login" for the login activity.
                intent.putExtra("activity_status", "status_login");
                startActivity(intent);
            }
        });
        return view;
    }
}
