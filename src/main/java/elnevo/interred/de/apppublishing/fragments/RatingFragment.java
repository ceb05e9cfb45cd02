/*
 * Builds the rating screen, which has three tappable areas: a positive choice, a negative choice
 * and a help choice. onCreateView picks the layout, loads the icons and fonts, and attaches a
 * click listener and a touch listener to each area. Each touch listener records an analytics event
 * on press and shows pressed feedback, then lets the touch continue so the click listener still
 * runs. A positive click leads through a confirmation dialog to the store listing. A negative or
 * help click opens an email chooser whose body comes from getEmailString. The fields keep the
 * views those listeners change after onCreateView has returned.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Fragment that shows the rating choices; all of its state is the views captured in onCreateView.
 */
public class RatingFragment extends BaseFragment {

    /**
     * Kept as fields because the touch listeners swap these bitmaps between the pressed and normal
     * images.
     */
    private ImageView ratingPositiveImageView;
    private ImageView ratingNegativeImageView;
    private TextView ratingPositiveTextView;
    private TextView ratingNegativeTextView;
    /**
     * Kept as a field so its touch listener can dim and restore it.
     */
    private PercentRelativeLayout containerNeedHelp;

    /**
     * Factory without an arguments bundle, since the fragment reads nothing from arguments.
     */
    public static RatingFragment newInstance() {
        return new RatingFragment();
    }

    /**
     * Every view is looked up and wired here, so listeners and fields are only usable after this
     * method has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        int layout = R.layout.rating_fragment;

        // tablets use their own layout
        if(AppUtils.isTablet(this.getContext())) {
            // Both layouts must define every id looked up below, because the results are used
            // without null checks.
            layout = R.layout.rating_fragment_tablet;
        }

        View view = inflater.inflate(layout, container, false);

        PercentRelativeLayout choice_good_container = (PercentRelativeLayout) view.findViewById(R.id.container_rating_positive);
        PercentRelativeLayout choice_bad_container = (PercentRelativeLayout) view.findViewById(R.id.container_rating_negative);
        containerNeedHelp = (PercentRelativeLayout) view.findViewById(R.id.container_rating_need_help);

        // A click fires only after the touch listener below has returned false for the same
        // gesture.
        choice_good_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });

        choice_bad_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNegativeDialog();
            }
        });

        containerNeedHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTechnicalSupport();
            }
        });

        TextView teaserTextView = view.findViewById(R.id.rating_teaser_text_view);
        TextView headlineTextView = view.findViewById(R.id.rating_headline_text_view);
        ratingPositiveTextView = view.findViewById(R.id.rating_positive_text_view);
        ratingNegativeTextView = view.findViewById(R.id.rating_negative_text_view);
        TextView helpTextView = view.findViewById(R.id.rating_help_text_view);
        ratingPositiveImageView  = view.findViewById(R.id.rating_positive_image_view);
        ratingNegativeImageView  = view.findViewById(R.id.rating_negative_image_view);
        ImageView helpImageView = view.findViewById(R.id.rating_help_image_view);

        // Loaded before the tint check; the tint applies to the view, not to this bitmap.
        Bitmap bitmap_positive = ImageLoader.loadImageResource(getResources(), R.drawable.feedback_positive);

        // The tint step runs only when the target_chooser boolean resource is true, and then only
        // for target "AN". The ImageView keeps its color filter when the touch listener swaps
        // bitmaps, so the tint stays in both states.
        if(getResources().getBoolean(R.bool.target_chooser)) {
            String targetType = UserConfigurationManager.getTarget(getContext());

            if (targetType.equals("AN")) {
                ratingPositiveImageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.primaryColorTwoAlt, getActivity().getTheme()));
            }
        }

        Bitmap bitmap_negative = ImageLoader.loadImageResource(getResources(), R.drawable.feedback_negative);
        Bitmap bitmap_help = ImageLoader.loadImageResource(getResources(), R.drawable.feedback_need_help);

        ratingPositiveImageView.setImageBitmap(bitmap_positive);
        ratingNegativeImageView.setImageBitmap(bitmap_negative);
        helpImageView.setImageBitmap(bitmap_help);

        teaserTextView.setTypeface(FontManager.getInstance(getActivity()).getRatingTeaserFont());
        headlineTextView.setTypeface(FontManager.getInstance(getActivity()).getRatingHeadlineFont());
        ratingPositiveTextView.setTypeface(FontManager.getInstance(getActivity()).getRatingPositiveFont());
        ratingNegativeTextView.setTypeface(FontManager.getInstance(getActivity()).getRatingNegativeFont());
        helpTextView.setTypeface(FontManager.getInstance(getActivity()).getRatingHelpFont());

        // On ACTION_DOWN the listener tracks "rating_positiv" and shows the active icon. On UP or
        // CANCEL it restores the normal icon. A press that is cancelled by dragging off the view
        // is still tracked once, so the event counts presses, not completed clicks.
        choice_good_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tracked once per tap, on the ACTION_DOWN that starts it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    TrackingManager.getInstance().trackEvent(getContext(), "rating_positiv", AppHelper.createAnalyticsMap("", "", ""));
                }

                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Bitmap bitmap_positive = ImageLoader.loadImageResource(getResources(), R.drawable.feedback_positive_active);
                        // If the image fails to load, the icon already shown stays in place.
                        if(bitmap_positive != null){
                            ratingPositiveImageView.setImageBitmap(bitmap_positive);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        bitmap_positive = ImageLoader.loadImageResource(getResources(), R.drawable.feedback_positive);
                        if(bitmap_positive != null){
                            ratingPositiveImageView.setImageBitmap(bitmap_positive);
                        }
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's own handling still
                // delivers the click to showNegativeDialog's sibling listeners as well as to
                // openPlayStore.
                return false;
            }
        });

        // Same pattern as the positive area, with the "rating_negativ" event and the negative
        // icons.
        choice_bad_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    TrackingManager.getInstance().trackEvent(getContext(), "rating_negativ", AppHelper.createAnalyticsMap("", "", ""));
                }

                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Bitmap bitmap_negative = ImageLoader.loadImageResource(getResources(), R.drawable.feedback_negative_active);
                        if(bitmap_negative != null){
                            ratingNegativeImageView.setImageBitmap(bitmap_negative);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        bitmap_negative = ImageLoader.loadImageResource(getResources(), R.drawable.feedback_negative);
                        if(bitmap_negative != null){
                            ratingNegativeImageView.setImageBitmap(bitmap_negative);
                        }
                        break;
                }

                return false;
            }
        });

        // The help area has no pressed icon, so pressed feedback is an alpha change: 0.6 on press,
        // 1.0 on release or cancel.
        containerNeedHelp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    TrackingManager.getInstance().trackEvent(getContext(), "rating_open_feedback", AppHelper.createAnalyticsMap("", "", ""));
                }

                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        containerNeedHelp.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        containerNeedHelp.setAlpha(1.0f);
                        break;
                }

                return false;
            }
        });

        return view;
    }

    /**
     * Asks for confirmation before leaving the app; only the positive button opens the store.
     */
    private void openPlayStore(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getActivity().getString(R.string.positive_rating_to_store), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                    String appPackageName = getContext().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }
        })
                .setNegativeButton(getActivity().getString(R.string.positive_rating_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setMessage(R.string.positive_feedback_rating);
        builder.show();
    }

    /**
     * Builds no dialog; it opens an email chooser for negative feedback and differs from
     * showTechnicalSupport only in the subject string.
     */
    private void showNegativeDialog(){

        String message = getEmailString();

        // ACTION_SENDTO with bare mailto: data limits the chooser to email apps, and EXTRA_EMAIL
        // supplies the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.support_email_adress) });
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // Passing null to createChooser uses the system's default chooser title.
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Support variant of the feedback email; same recipient and body, with the support subject.
     */
    private void showTechnicalSupport(){

        String message = getEmailString();

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.support_email_adress) });
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject_support));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Gathers the app label, version name, device model, OS description and messaging token, then
     * fills them into the localized feedback template.
     */
    public String getEmailString() {
        int stringId = getActivity().getApplicationInfo().labelRes;
        // A labelRes of 0 means the label is not a resource, so the literal nonLocalizedLabel is
        // used instead.
        String appName = stringId == 0 ? getActivity().getApplicationInfo().nonLocalizedLabel.toString() : getString(stringId);

        String version = "";
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            // If the package lookup fails, version stays an empty string and the message is still
            // built.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String deviceName = Build.MODEL;
        StringBuilder osVersion = new StringBuilder();
        osVersion.append("android : "+Build.VERSION.RELEASE);

        // append the name of the version code matching the running SDK level
        Field[] fields = Build.VERSION_CODES.class.getFields();
        // Reflection finds the constant whose value equals the running SDK level. For example,
        // SDK_INT 28 with release "9" gives "android : 9 : P : sdk=28". Each matching field
        // appends its own segment.
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try
            {
                // The constants are static, so the object argument is ignored; any exception
                // leaves -1, which never equals SDK_INT, so that field is skipped.
                fieldValue = field.getInt(new Object());
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                osVersion.append(" : " + fieldName + " : ");
                osVersion.append("sdk=" + fieldValue);
            }
        }
        // The messaging token is the fifth format argument; getToken can return null before a
        // token exists, and the text then shows "null".
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // The template must use its placeholders in this order: appName, version, deviceName, OS
        // string, token. All five are strings, so Locale.GERMAN does not change their text.
        String message = String.format(Locale.GERMAN, getString(R.string.feedback_email_message_text), appName, version, deviceName, osVersion.toString(), refreshedToken);

        return message;
    }
}
