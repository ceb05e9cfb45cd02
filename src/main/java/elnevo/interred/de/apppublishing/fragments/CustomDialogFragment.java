/*
 * Builds dialogs from one fragment and picks the kind by the fragment tag. The date-picker tag
 * gives a DatePickerDialog limited to the last 29 days. Every other tag gives an AlertDialog whose
 * title, message and up to three buttons come from the argument bundle, which setArguments copies
 * into fields before onCreateDialog runs. Choices reach the target fragment through
 * onActivityResult: RESULT_OK with year, month and day for a date, or codes 100, 200 and 300 from
 * delete, showReader and beginDownload for the kiosk tags.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CustomDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Tag values compared with getTag(); the fragment must be shown under one of them to get
     * date-picker or kiosk behaviour.
     */
    @NonNull
    public static final String TAG_DATE_PICKER = "date_picker";
    @NonNull
    public static final String TAG_KIOSK_ARCHIVE = "kiosk_archive";
    @NonNull
    public static final String TAG_KIOSK_CURRENT_DAY = "kiosk_current_day";

    @NonNull
    public static final String TAG_TOPICS = "topics";

    /**
     * Button texts by position: upper becomes the positive button, middle the negative and lower
     * the neutral, filled from the positive_button, negative_button and neutral_button keys.
     */
    private String title = null;
    private String message = null;
    private String lowerButtonText = null;
    private String middleButtonText = null;
    private String upperButtonText = null;
    /**
     * Dates as zero-padded year-month-day strings; the date picker accepts only days found in this
     * list and reverts any other choice.
     */
    private ArrayList<String> excludedDays = new ArrayList<>();

    /**
     * Last accepted picker date with a 0-based month, -1 until onCreateDialog seeds it with today;
     * the change listener reverts to these values when a day is rejected.
     */
    private int mYear = -1;
    private int mMonth = -1;
    private int mDayOfMonth = -1;

    /**
     * Toast from the last rejected day, kept so the next rejection cancels it instead of stacking
     * messages.
     */
    private Toast shownToast = null;

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);

        // Each call appends to excludedDays without clearing it, and non-String elements of the
        // serialized list are dropped.
        if (args != null) {
            title = args.getString("title");
            message = args.getString("message");
            Serializable excluded = args.getSerializable("excluded_days");
            middleButtonText = args.getString("negative_button");
            lowerButtonText = args.getString("neutral_button");
            upperButtonText = args.getString("positive_button");
            if (excluded instanceof ArrayList) {
                for (Object obj : (ArrayList) excluded) {
                    if (obj instanceof String) {
                        excludedDays.add((String)obj);
                    }
                }
            }
        }
    }

    @NonNull
    public static CustomDialogFragment newInstance(@Nullable Bundle arguments) {

        CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreateDialog, so middleButtonText already holds the offline
        // replacement when the device had no network; the negative button is then shown in red.
        if (getString(R.string.kiosk_offline_download_attempt).equals(middleButtonText)) {
            Button button = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
            button.setTextColor(Color.RED);
        }
    }

    /*
    Returns true if the device is a Samsung device running Android 5.0 or 5.1
     */
    private static boolean isBrokenSamsungDevice() {

        return Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Inclusive on both ends, so LOLLIPOP to LOLLIPOP_MR1 matches API levels 21 and 22.
     */
    private static boolean isBetweenAndroidVersions(int min, int max) {

        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Network state is read once while the dialog is built; the offline button text does not
        // change if connectivity returns while the dialog is open.
        final boolean hasNetwork = AppUtils.isNetworkOnline(getContext());
        final String tag = getTag();

        if (TAG_DATE_PICKER.equals(tag)) {

            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // On matching Samsung devices the picker is built on a Holo light dialog theme; if the
            // context is null, the picker is skipped and an AlertDialog is built instead.
            Context context = isBrokenSamsungDevice() ? new ContextThemeWrapper(getActivity(),
                    android.R.style.Theme_Holo_Light_Dialog) : this.getContext();
            if (context != null) {

                final DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);
                final DatePicker picker = dialog.getDatePicker();

                // Today starts as the accepted date, giving the change listener a baseline to
                // revert to.
                mYear = year;
                mMonth = month;
                mDayOfMonth = day;

                picker.init(year, month, day, new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                        // Builds the key in the same format as excludedDays with zero padding;
                        // monthOfYear is 0-based, so monthOfYear 2 and dayOfMonth 5 give the
                        // suffix "-03-05".
                        String compareValue = year + "-"
                                + ((monthOfYear + 1) > 9 ? "" : "0") + (monthOfYear + 1)
                                + "-" + (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth);

                        // updateDate below fires this listener again with the stored date; the
                        // comparison then finds no change, so the revert does not recurse.
                        boolean dateChanged =
                                monthOfYear != mMonth || year != mYear || dayOfMonth != mDayOfMonth;
                        if (dateChanged) {
                            // A day missing from excludedDays is rejected: the picker snaps back
                            // to the last accepted date and a long toast replaces any earlier one.
                            if (!excludedDays.contains(compareValue)) {

                                if (shownToast != null) {
                                    shownToast.cancel();
                                    shownToast = null;
                                }

                                datePicker.updateDate(mYear, mMonth, mDayOfMonth);
                                shownToast = Toast.makeText(getActivity(), "An diesem Tag " +
                                        "wurde keine Ausgabe veröffentlicht.", Toast.LENGTH_LONG);
                                shownToast.show();
                            } else {

                                // The accepted day becomes the new revert target.
                                mYear = year;
                                mMonth = monthOfYear;
                                mDayOfMonth = dayOfMonth;
                            }
                        }
                    }
                });

                // 29 days in milliseconds, 1000 × 60 × 60 × 24 × 29 = 2,505,600,000, computed in
                // long arithmetic because it exceeds the int range.
                long dif1Month28Days = 1000L * 60 * 60 * 24 * 29;
                // The range is read from the calendar before setTime reuses it for the preset date
                // below, so both bounds stay anchored to now.
                picker.setMinDate(calendar.getTimeInMillis() - dif1Month28Days);
                picker.setMaxDate(calendar.getTimeInMillis());

                // A Date under bundle_date preselects that day; updateDate notifies the change
                // listener, so the preset is checked against excludedDays like a user choice.
                if (this.getArguments() != null) {

                    Serializable date = this.getArguments().getSerializable("bundle_date");
                    if (date instanceof Date) {

                        int _year;
                        int _month;
                        int _day;

                        calendar.setTime((Date) date);
                        _year = calendar.get(Calendar.YEAR);
                        _month = calendar.get(Calendar.MONTH);
                        _day = calendar.get(Calendar.DAY_OF_MONTH);

                        dialog.updateDate(_year, _month, _day);
                    }
                }

                return dialog;
            }
        }

        // This builder path serves every tag other than the date picker, and also the date picker
        // when no context was available.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        if (upperButtonText != null) {

            DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // For kiosk tags the positive button sends result 200 to open the reader; for
                    // any other tag it only dismisses.
                    if (TAG_KIOSK_CURRENT_DAY.equals(tag)
                            || TAG_KIOSK_ARCHIVE.equals(tag)) {

                        showReader();
                    }

                    CustomDialogFragment.this.dismiss();
                }
            };

            builder.setPositiveButton(upperButtonText, listener2);
        }

        if (middleButtonText != null) {

            // When a kiosk tag is shown offline, the negative button's text is replaced; the click
            // handler and onStart recognise this mode only by comparing the text.
            if (!hasNetwork
                    && (TAG_KIOSK_CURRENT_DAY.equals(tag)
                    || TAG_KIOSK_ARCHIVE.equals(tag))) {

                this.middleButtonText =
                        getString(R.string.kiosk_offline_download_attempt);
            }

            DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    if (TAG_KIOSK_CURRENT_DAY.equals(tag)
                            || TAG_KIOSK_ARCHIVE.equals(tag)) {

                        // With the offline text the button sends 100 through delete; otherwise it
                        // sends 300 to start a download and then 200 to open the reader, in that
                        // order.
                        if (getString(R.string.kiosk_offline_download_attempt)
                                .equals(middleButtonText)) {

                            delete();
                        } else {

                            beginDownload();
                            showReader();
                        }
                    }

                    CustomDialogFragment.this.dismiss();
                }
            };


            builder.setNegativeButton(middleButtonText, listener1);
        }


        if (lowerButtonText != null) {

            DialogInterface.OnClickListener listener0 = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The neutral button has no tag-specific effect and only dismisses.
                    if (TAG_KIOSK_CURRENT_DAY.equals(tag)) {

                    } else if (TAG_KIOSK_ARCHIVE.equals(tag)) {

                    }

                    CustomDialogFragment.this.dismiss();
                }
            };

            builder.setNeutralButton(lowerButtonText, listener0);
        }

        AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onDateSet(@NonNull DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month is sent 0-based, as the picker reports it; nothing is sent when no target
        // fragment is set.
        Intent intent = new Intent();
        intent.putExtra("year", year);
        intent.putExtra("month", monthOfYear);
        intent.putExtra("day", dayOfMonth);
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    /**
     * Copies URL and offline_url from the arguments, skipping empty values, and reports them with
     * result code 100; for other tags the intent stays empty.
     */
    private void delete() {

        Intent data = new Intent();
        if (TAG_KIOSK_ARCHIVE.equals(getTag())
                || TAG_KIOSK_CURRENT_DAY.equals(getTag())) {

            final Bundle args = getArguments();
            if (args != null) {

                String regularUrl = args.getString("URL", "");
                String singleUrl = args.getString("offline_url", "");
                if (!regularUrl.equals("")) {

                    data.putExtra("URL", regularUrl);
                }

                if (!singleUrl.equals("")) {

                    data.putExtra("offline_url", singleUrl);
                }
            }
        }

        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), 100, data);
        }
    }

    /**
     * Uses the same URL copying as delete, adds the data object when it is a DataObjectRefactored,
     * and reports with result code 200.
     */
    private void showReader() {

        Intent data = new Intent();
        if (TAG_KIOSK_ARCHIVE.equals(getTag())
                || TAG_KIOSK_CURRENT_DAY.equals(getTag())) {

            final Bundle args = getArguments();
            if (args != null) {
                String regularUrl = args.getString("URL", "");
                String singleUrl = args.getString("offline_url", "");
                if (!regularUrl.equals("")) {

                    data.putExtra("URL", regularUrl);
                }

                if (!singleUrl.equals("")) {

                    data.putExtra("offline_url", singleUrl);
                }

                Serializable object = args.getSerializable("data");
                if (object instanceof DataObjectRefactored) {

                    data.putExtra("data", object);
                }
            }
        }


        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), 200, data);
        }
    }

    /**
     * Carries the same extras as showReader with result code 300, and expects both the arguments
     * and a target fragment to be present.
     */
    private void beginDownload() {

        Intent data = new Intent();
        if (TAG_KIOSK_ARCHIVE.equals(getTag())
                || TAG_KIOSK_CURRENT_DAY.equals(getTag())) {

            String singleUrl = getArguments().getString("offline_url", "");
            if (!singleUrl.equals("")) {

                data.putExtra("offline_url", singleUrl);
            }

            String regularUrl = getArguments().getString("URL", "");
            if (!regularUrl.equals("")) {

                data.putExtra("URL", regularUrl);
            }

            Serializable object = getArguments().getSerializable("data");
            if (object instanceof DataObjectRefactored) {

                data.putExtra("data", object);
            }
        }

        getTargetFragment().onActivityResult(getTargetRequestCode(), 300, data);
    }
}
