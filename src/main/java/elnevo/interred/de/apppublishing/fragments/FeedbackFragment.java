/*
 * Shows a feedback screen whose button opens an e-mail chooser prefilled with recipient, subject
 * and a device report. onCreateView inflates a tablet or phone layout and styles the button by the
 * configured target. The click runs sendFeedback, which calls getEmailString to fill the body. The
 * report combines the application name, version name, device model, Android release with its
 * version-code name, and the Firebase instance token.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.util.Locale;

public class FeedbackFragment extends BaseFragment {

    private Button sendFeedbackButton = null;

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        return fragment;
    }

    /* -----------------------------------------------------------------------------------------  */
    /* LIFECYCLE */
    /* -----------------------------------------------------------------------------------------  */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen from AppUtils.isTablet each time the view is created.
        View sendFeedbackView = inflater.inflate(AppUtils.isTablet(getContext())? R.layout.feedback_fragment_tablet: R.layout.feedback_fragment, container, false);

        TextView textView = (TextView) sendFeedbackView.findViewById(R.id.feedback_description_text_view);
        sendFeedbackButton = (Button) sendFeedbackView.findViewById(R.id.send_feedback_button);
        textView = (TextView) sendFeedbackView.findViewById(R.id.feedback_disclaimer_text_view);


        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });


        // With the target_chooser flag on, the "AN" target gets the alternate drawable with black
        // text; other targets, and builds without the flag, get the default drawable with white
        // text.
        boolean hasTarget = getResources().getBoolean(R.bool.target_chooser);
        if( hasTarget) {
            String targetString  = UserConfigurationManager.getTarget(getActivity());
            String AnTarget = "AN";
            if ((targetString.equals(AnTarget))) {
                sendFeedbackButton.setBackgroundResource(R.drawable.button_epaper_detail_alt);
                sendFeedbackButton.setTextColor(getResources().getColor(R.color.black));
            }
            else {
                sendFeedbackButton.setBackgroundResource(R.drawable.button_epaper_detail);
                sendFeedbackButton.setTextColor(getResources().getColor(R.color.white));
            }
        }
            else {
                sendFeedbackButton.setBackgroundResource(R.drawable.button_epaper_detail);
                sendFeedbackButton.setTextColor(getResources().getColor(R.color.white));
            }
        return sendFeedbackView;
    }

    /* -----------------------------------------------------------------------------------------  */
    /* Private methods */
    /* -----------------------------------------------------------------------------------------  */

    private void sendFeedback() {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail; the body
        // starts with two blank lines above the report.
        final Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email_to)));
        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email_adress)});
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + getEmailString());

        // If no app can handle the intent, the exception is caught and a long toast is shown
        // instead.
        try {
            startActivity(Intent.createChooser(feedbackIntent, getString(R.string.feedback_intent_chooser_headline)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getString(R.string.feedback_error_no_actiity_found), Toast.LENGTH_LONG).show();
        }
    }

    public String getEmailString() {
        final PackageManager packageManager = getActivity().getPackageManager();

        final ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        final int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is not a resource, so the literal nonLocalizedLabel is
        // used.
        final String applicationName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
        // version stays empty when the package lookup fails.
        String version = "";
        try {
            version = packageManager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException exc) {
            exc.printStackTrace();
        }

        final String model = android.os.Build.MODEL;

        final StringBuilder versionBuilder = new StringBuilder();
        versionBuilder.append("android : ").append(Build.VERSION.RELEASE);

        // Finds the constant name for the running API level by reflection: each public field of
        // VERSION_CODES whose value equals SDK_INT is appended, so SDK_INT 28 matches P and adds "
        // : P : sdk=28". getInt ignores its object argument for static fields, and a field that
        // cannot be read keeps -1 and never matches.
        final Field[] fields = Build.VERSION_CODES.class.getFields();
        for (final Field field : fields) {
            final String fieldName = field.getName();
            int fieldValue = -1;
            try {
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException exc) {
                exc.printStackTrace();
            } catch (IllegalAccessException exc) {
                exc.printStackTrace();
            } catch (final NullPointerException exc) {
                exc.printStackTrace();
            }
            if (fieldValue == Build.VERSION.SDK_INT) {
                versionBuilder.append(" : ").append(fieldName).append(" : ").append("sdk=").append(fieldValue);
            }
        }

        final String androidOsVersion = versionBuilder.toString();
        final String instanceId = FirebaseInstanceId.getInstance().getToken();

        // The template receives five values in this order: application name, version, model, OS
        // string and instance token.
        final String message = String.format(Locale.GERMAN, getString(R.string.feedback_email_message_text), applicationName, version, model, androidOsVersion, instanceId);
        return message;
    }
}
