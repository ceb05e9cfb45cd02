/*
 * Builds the settings screen as a vertical stack of sections. The config_items_array resource
 * decides which sections appear and in what order: onCreateView matches each entry to a setup
 * method, which inflates a phone or tablet layout, styles it and wires its controls. Most controls
 * read and write preferences through UserConfigurationManager. Other sections query content
 * providers for region values, downloaded PDFs and cached images, either to show sizes or to
 * delete cache files. The region picker round-trips through RegioActivity with request code 110,
 * and onActivityResult applies its result. The pack-and-go download runs in a PackAndGoLoader that
 * reports progress through a weakly referenced Handler into a ProgressDialog.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import elnevo.interred.de.apppublishing.ChooseAppActivity;
import elnevo.interred.de.apppublishing.DownloadedIssuesActivity;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.RegioActivity;
import elnevo.interred.de.apppublishing.RessortsActivity;
import elnevo.interred.de.apppublishing.TopicsActivity;
import elnevo.interred.de.apppublishing.data.OutlineData;
import elnevo.interred.de.apppublishing.tasks.PackAndGoLoader;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.TopicsManager;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract;
import elnevo.interred.de.apppublishing.utils.contracts.PdfContract;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ConfigurationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object> {
	/**
	 * Passed to the host activity's startActivityForResult by the target chooser button, so the
	 * result of that request is delivered to the activity rather than to this fragment.
	 */
	private static final int REQUEST_CODE_START_TARGET_ACTIVITY = 23153;
	private static final String TAG = ConfigurationFragment.class.getSimpleName();

	/**
	 * Region label. It is assigned only when the region chooser section is built, and
	 * onActivityResult writes the newly chosen region into it.
	 */
	private TextView ausgabeRegionIdTextView;

	/**
	 * Floor added to every offline-cache size the slider shows, in bytes.
	 */
	public long currentMinSize;
	/**
	 * Total size of the /data partition in bytes, measured once in the constructor; the slider
	 * scales a quarter of it.
	 */
	public long currentMaxSize;
	public long currentCacheSize;
	/**
	 * Unit label shared by the two size-formatting loops. Each loop overwrites it only when it
	 * divides a value by 1024.
	 */
	private String sizeUnit;
	/**
	 * Region currently marked active. It is passed to RegioActivity and replaced by the region
	 * that activity returns.
	 */
	private OutlineData activeRegio;
	/**
	 * All region values in ascending order, each paired with its position; rebuilt at setup and
	 * again on every click of the region label.
	 */
	private ArrayList<OutlineData> mDataToShowForRegions;
	/**
	 * Space plus a down-pointing triangle, appended to the region name so the label looks like a
	 * dropdown.
	 */
	private static final String DROPDOWN_INDICATOR_SYMBOL = " \u25BC";

	/**
	 * Fixed id for the pack-and-go loader, so onCreateView, startPackAndGoDownload and
	 * onLoadFinished all address the same loader.
	 */
	private static final int PACK_AND_GO_LOADER_ID = 93123;
	/**
	 * Null while no progress dialog is open. The first valid progress update creates it, and
	 * onLoadFinished dismisses it and sets it back to null.
	 */
	ProgressDialog mProgressDialog = null;

	/**
	 * Cache-size text in the delete-cache section; updateOfflineCacheSize rewrites it after a
	 * deletion.
	 */
	private TextView deleteOfflineCacheInfoTextTextView;
	/**
	 * Size label under the offline-cache slider, rewritten on every progress change.
	 */
	private TextView cacheOfflineStorageSeekbarLabelTextView;

	/**
	 * Measures the /data partition once, when the fragment is constructed. The total size becomes
	 * currentMaxSize, computed as block count times block size.
	 */
	public ConfigurationFragment() {
		super();
		StatFs iStat;

		long mBlockSize;
		long mAvailableBlocks;
		// The long-returning StatFs getters exist only from API 18, so older devices use the int
		// getters. The product is still computed in long because the block count is held in a long
		// variable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			iStat = new StatFs("/data");
			long mTotalBlocks = iStat.getBlockCountLong();
			 mBlockSize = iStat.getBlockSizeLong();
			 mAvailableBlocks = iStat.getAvailableBlocksLong();
			 currentMaxSize = mTotalBlocks * mBlockSize;
		} else {
			iStat = new StatFs("/data");
			long mTotalBlocks = iStat.getBlockCount();
					 mBlockSize = iStat.getBlockSize();
					 mAvailableBlocks = iStat.getAvailableBlocks();
			currentMaxSize = mTotalBlocks * mBlockSize;
		}

		// 500 × 1024 × 1024 = 524,288,000 bytes. This is int arithmetic, but the result stays
		// below Integer.MAX_VALUE.
		currentMinSize = 500 * 1024 * 1024;

		currentCacheSize = mAvailableBlocks * mBlockSize / 1024 / 1024;


	}

	/**
	 * Factory used instead of the constructor; it creates a fresh fragment, which measures storage
	 * again.
	 */
	public static ConfigurationFragment newInstance() {
		return (new ConfigurationFragment());
	}

	/**
	 * Adds the section whose button opens ChooseAppActivity.
	 */
	private void setupTargetChooser(LayoutInflater inflater, LinearLayout rootLayout, ViewGroup container, boolean isTablet) {
		int targetChooserLayout = isTablet ? R.layout.choose_target_config_layout_tablet : R.layout.choose_target_config_layout;
		View entry = inflater.inflate(targetChooserLayout, container, false);
		TextView headlineTextView = (TextView) entry.findViewById(R.id.settings_target_headline);
		TextView infoTextView = (TextView) entry.findViewById(R.id.settings_target_text);
		Button targetChooserButton = (Button) entry.findViewById(R.id.settings_target_button);

		int targetButton = R.drawable.button_epaper_detail;
		// Alternate look: when the build enables the target chooser and the stored target equals
		// "AN", the button gets the _alt background and black text instead of white. Every setup
		// method below that has a button repeats this same test.
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			targetButton = R.drawable.button_epaper_detail_alt;
		}
		targetChooserButton.setBackground(ResourcesCompat.getDrawable(getResources(), targetButton, getActivity().getTheme()));
		int color = R.color.white;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			color = R.color.black;
		}
		targetChooserButton.setTextColor(ResourcesCompat.getColor(getResources(), color, getContext().getTheme()));

		headlineTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsHeadlineFont());
		infoTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsTextFont());
		targetChooserButton.setTypeface(FontManager.getInstance(getContext()).getSettingsButtonTextFont());

		rootLayout.addView(entry);
		targetChooserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity, not the fragment, starts the request, so this fragment's
				// onActivityResult never sees request code 23153.
				Intent i = new Intent(getActivity(), ChooseAppActivity.class);
				getActivity().startActivityForResult(i, REQUEST_CODE_START_TARGET_ACTIVITY );
			}
		});
	}

	/**
	 * Adds the section whose button opens TopicsActivity. Nothing here stores state; the topics
	 * themselves are handled in that activity.
	 */
	private void setupTopicsLayout(LayoutInflater inflater, LinearLayout rootLayout, ViewGroup container, boolean isTablet) {
		int layoutId = isTablet ? R.layout.config_topics_layout_tablet : R.layout.config_topics_layout;
		View topicsView = inflater.inflate(layoutId, container, false);
		TextView headlineTextView = (TextView) topicsView.findViewById(R.id.topics_headline);
		TextView descTextView = (TextView) topicsView.findViewById(R.id.topics_description);
		Button openOverviewButton = (Button) topicsView.findViewById(R.id.topics_button);

		int pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail_alt;
		}
		int color = R.color.white;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			color = R.color.black;
		}
		openOverviewButton.setTextColor(ResourcesCompat.getColor(getResources(), color, getContext().getTheme()));

		openOverviewButton.setBackground(ResourcesCompat.getDrawable(getResources(), pdfDetailButtonBackgroundRessource, getActivity().getTheme()));

		headlineTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsHeadlineFont());
		// Only the description is null-checked, so the inflated layout may lack that view without
		// causing a crash.
		if(descTextView != null) descTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsTextFont());
		openOverviewButton.setTypeface(FontManager.getInstance(getContext()).getSettingsButtonTextFont());

		openOverviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), TopicsActivity.class);
				startActivity(intent);
			}
		});

		rootLayout.addView(topicsView);
	}

	/**
	 * Adds the edition/region section. It fills mDataToShowForRegions and activeRegio from the
	 * region content provider, matching each row against the stored preferred edition. The section
	 * is hidden when there is no real choice to make.
	 */
	private void setupRegionChooserLayout(LayoutInflater inflater, LinearLayout rootLayout, ViewGroup container, boolean isTablet) {
		int regionChooserLayoutId = isTablet ? R.layout.configuration_region_chooser_layout_tablet : R.layout.configuration_region_chooser_layout;
		View ausgabeChooserEntry = inflater.inflate(regionChooserLayoutId, container, false);

		rootLayout.addView(ausgabeChooserEntry);

		TextView ausgabeHeadline = (TextView) ausgabeChooserEntry.findViewById(R.id.settings_ausgabe_headline);
		TextView ausgabeInfo = (TextView) ausgabeChooserEntry.findViewById(R.id.settings_ausgabe_info_text);
		ausgabeHeadline.setTypeface(FontManager.getInstance(getContext()).getSettingsHeadlineFont());
		ausgabeInfo.setTypeface(FontManager.getInstance(getContext()).getSettingsTextFont());

		ausgabeRegionIdTextView = (TextView) ausgabeChooserEntry.findViewById(R.id.region_choose);
		// May be null or empty. In that case the first returned row is adopted as the active
		// region.
		String activeRegion = UserConfigurationManager.readPreferredEdition(getContext());
		Cursor cursor = null;
		if(getContext() != null) {
			cursor = getContext().getContentResolver().query(ConfigContract.RegionIdEntry.CONTENT_URI,
					null,
					null,
					null, "VALUE ASC");
		}
		// The list is rebuilt from scratch, so regions removed from the provider disappear and
		// positions stay 0-based in sort order.
		mDataToShowForRegions = new ArrayList<>();
		if(cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int position = 0;
				do {
					String row = cursor.getString(cursor.getColumnIndex("VALUE"));
					// Once a null or empty preference has adopted a row, activeRegion holds that
					// row, so only later rows equal to it also match. Example: with an empty
					// preference and rows sorted "A", "B", the row "A" becomes active at position
					// 0. If the preference matches no row, activeRegio keeps its previous value,
					// which is null on first build.
					if (row.equals(activeRegion) || activeRegion == null || activeRegion.equals("")) {
						activeRegio = new OutlineData(row, position);
						activeRegion = row;
					}
					mDataToShowForRegions.add(new OutlineData(row, position));
					position++;

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// With zero or one region there is nothing to choose, so the label, info text and headline
		// are all hidden.
		if(mDataToShowForRegions.size() == 0 || mDataToShowForRegions.size() == 1){
			ausgabeRegionIdTextView.setVisibility(View.GONE);
			ausgabeInfo.setVisibility(View.GONE);
			ausgabeHeadline.setVisibility(View.GONE);
		} else {
			ausgabeRegionIdTextView.setVisibility(View.VISIBLE);
			ausgabeInfo.setVisibility(View.VISIBLE);
			ausgabeHeadline.setVisibility(View.VISIBLE);
		}

		// The label is set only when a region name is known. With no preference and no rows, the
		// layout's default text remains.
		if (activeRegion != null && !activeRegion.equals("")) {
			activeRegion = activeRegion + DROPDOWN_INDICATOR_SYMBOL;
			ausgabeRegionIdTextView.setText(activeRegion);
		}

		// Re-queries the provider rather than reusing the list built at setup, so the picker sees
		// the current rows and the current stored preference. It uses the same matching rule as
		// above.
		ausgabeRegionIdTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String activeRegion = UserConfigurationManager.readPreferredEdition(getContext());
				Cursor cursor = getContext().getContentResolver().query(ConfigContract.RegionIdEntry.CONTENT_URI,
						null,
						null,
						null, "VALUE ASC");
				mDataToShowForRegions = new ArrayList<>();
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						int position = 0;
						do {
							String row = cursor.getString(cursor.getColumnIndex("VALUE"));
							if (row.equals(activeRegion) || activeRegion == null || activeRegion.equals("")) {
								activeRegio = new OutlineData(row, position);
								activeRegion = row;
							}
							mDataToShowForRegions.add(new OutlineData(row, position));
							position++;

						} while (cursor.moveToNext());
					}
					cursor.close();
				}
				// Analytics event for opening the picker; the three map values are empty strings.
				TrackingManager.getInstance().trackEvent(getContext(), "settings_open_region_selection", AppHelper.createAnalyticsMap("", "", ""));
				Intent intent = new Intent(getContext(), RegioActivity.class);
				Bundle activeRegioExtras = new Bundle();
				activeRegioExtras.putSerializable("regio_data", mDataToShowForRegions);
				activeRegioExtras.putSerializable("regio_active", activeRegio);
				intent.putExtras(activeRegioExtras);
				// Started from the fragment so the result reaches this fragment's
				// onActivityResult. The code 110 must stay equal to the check there.
				startActivityForResult(intent, 110);
			}
		});
	}

	/**
	 * Adds the downloaded-PDF section. It shows the total on-disk size of all PDFs recorded in the
	 * PDF provider, and its button opens DownloadedIssuesActivity.
	 */
	private void setupPdfDriveSpaceInfoLayout(LayoutInflater inflater, LinearLayout rootLayout, ViewGroup container, boolean isTablet) {
		int pdfSizeLayoutId = isTablet ? R.layout.config_pdf_drive_space_info_layout_tablet : R.layout.config_pdf_drive_space_info_layout;
		View ePaperSizeEntry = inflater.inflate(pdfSizeLayoutId, container, false);
		rootLayout.addView(ePaperSizeEntry);

		TextView epaperSizeHeadline = (TextView) ePaperSizeEntry.findViewById(R.id.settings_pdf_size_headline);
		epaperSizeHeadline.setTypeface(FontManager.getInstance(getContext()).getSettingsHeadlineFont());

		TextView epaperSizeInfo = (TextView) ePaperSizeEntry.findViewById(R.id.settings_pdf_size_text);
		epaperSizeInfo.setTypeface(FontManager.getInstance(getContext()).getSettingsTextFont());

		Button openDownloadedPdfList = (Button) ePaperSizeEntry.findViewById(R.id.settings_pdf_size_button);

		int pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail_alt;
		}
		int color = R.color.white;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			color = R.color.black;
		}
		openDownloadedPdfList.setTextColor(ResourcesCompat.getColor(getResources(), color, getContext().getTheme()));
		openDownloadedPdfList.setBackground(ResourcesCompat.getDrawable(getResources(), pdfDetailButtonBackgroundRessource, getActivity().getTheme()));

		// Only the file_path column is requested; the size comes from the file system, not from
		// the database.
		Cursor cursor = null;
		if (getContext() != null) {
			String[] projection = {
					"file_path"
			};

			cursor = getContext().getContentResolver().query(PdfContract.PdfEntry.CONTENT_URI,
					projection,
					null,
					null, null);
		}
		long totalLength = 0;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String fullPath = cursor.getString(cursor.getColumnIndex("file_path"));
					File tmpFile = new File(fullPath);
					// Rows whose file no longer exists add nothing, so the total reflects only
					// files present on disk.
					if (tmpFile.exists()) {
						totalLength += tmpFile.length();
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// The string resource takes one argument, the human-readable size. Locale.GERMAN fixes the
		// number formatting regardless of the device locale.
		epaperSizeInfo.setText(String.format(Locale.GERMAN, getString(R.string.my_downloaded_issues_pdf_size_text), AppUtils.formatByteToHumanReadable(totalLength)));


		openDownloadedPdfList.setTypeface(FontManager.getInstance(getContext()).getSettingsButtonTextFont());

		openDownloadedPdfList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// now start the DownloadedIssuesActivity
				final Intent intent = new Intent(getActivity(), DownloadedIssuesActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Adds the auto-download section with two checkboxes backed by UserConfigurationManager: one
	 * to enable auto-download and one to restrict it to Wi-Fi.
	 */
	private void setupAutoDownloadLayout(LayoutInflater inflater, LinearLayout rootLayout, ViewGroup container, boolean isTablet) {
		int autoDownloadLayoutId = isTablet ? R.layout.config_auto_download_layout_tablet : R.layout.config_auto_download_layout;

		View autoDownloadLayout = inflater.inflate(autoDownloadLayoutId, container, false);
		rootLayout.addView(autoDownloadLayout);

		TextView headlineTextView = (TextView) autoDownloadLayout.findViewById(R.id.settings_pdf_download_headline);
		headlineTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsHeadlineFont());

		TextView infoTextView = (TextView) autoDownloadLayout.findViewById(R.id.settings_pdf_download_text);
		infoTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsTextFont());

		CheckBox autoDownloadCheckBox = (CheckBox) autoDownloadLayout.findViewById(R.id.settings_pdf_download_checkbox);
		autoDownloadCheckBox.setTypeface(FontManager.getInstance(getContext()).getSettingsCheckboxFont());

		CheckBox autoDownloadOverWLANCheckBox = (CheckBox) autoDownloadLayout.findViewById(R.id.settings_pdf_download_wlan_only_checkbox);
		autoDownloadOverWLANCheckBox.setTypeface(FontManager.getInstance(getContext()).getSettingsCheckboxFont());

		// The checked states are set before the listeners are attached, so restoring them does not
		// write the same values back.
		autoDownloadCheckBox.setChecked(UserConfigurationManager.getAutoDownloadActive(getContext()));
		autoDownloadOverWLANCheckBox.setChecked(UserConfigurationManager.getAutoDownloadWifiOnly(getContext()));

		// Each toggle is persisted immediately; there is no save step.
		autoDownloadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserConfigurationManager.setAutoDownloadActive(getContext(), isChecked);
			}
		});

		autoDownloadOverWLANCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserConfigurationManager.setAutoDownloadWifiOnly(getContext(), isChecked);
			}
		});

		TextView infoHintLink = (TextView) autoDownloadLayout.findViewById(R.id.settings_pdf_download_info_hint_link);

		// The hint link is shown and clickable only when the settings_hint_link_url resource is
		// non-empty. Clicking opens the URL with ACTION_VIEW and a slide transition.
		if(!getResources().getString(R.string.settings_hint_link_url).equals("")){
			infoHintLink.setVisibility(View.VISIBLE);
			infoHintLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = getResources().getString(R.string.settings_hint_link_url);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			});
		} else {
			infoHintLink.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the privacy section with one checkbox for Google Analytics consent.
	 */
	private void setupDataProtectionLayout(LayoutInflater inflater, LinearLayout rootLayout, ViewGroup container, boolean isTablet) {
		int dataProtectionLayoutId = isTablet ? R.layout.config_data_protection_layout_tablet : R.layout.config_data_protection_layout;

		View dataProtectionView = inflater.inflate(dataProtectionLayoutId, container, false);

		rootLayout.addView(dataProtectionView);

		TextView headlineTextView = (TextView) dataProtectionView.findViewById(R.id.settings_privacy_headline);
		TextView infoTextView = (TextView) dataProtectionView.findViewById(R.id.settings_privacy_text);
		CheckBox googleAnalyticsCheckBox = (CheckBox) dataProtectionView.findViewById(R.id.settings_privacy_checkbox);

		headlineTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsHeadlineFont());
		infoTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsTextFont());
		googleAnalyticsCheckBox.setTypeface(FontManager.getInstance(getContext()).getSettingsCheckboxFont());

		// Restored before the listener is attached, for the same reason as in the auto-download
		// section.
		googleAnalyticsCheckBox.setChecked(UserConfigurationManager.getGoogleAnalyticsActive(getContext()));

		googleAnalyticsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserConfigurationManager.setGoogleAnalytics(getContext(), isChecked);
				// Opt-out is the inverse of the checkbox: checked means analytics on. The stored
				// preference and the live Google Analytics setting are changed together.
				GoogleAnalytics.getInstance(getContext()).setAppOptOut(!isChecked);
			}
		});
	}

	/**
	 * Adds the advertising-ID section. Its button only shows an informational dialog and stores
	 * nothing.
	 */
	private void setupAdvertisingIdLayout(LayoutInflater inflater, LinearLayout rootLayout, ViewGroup container, boolean isTablet) {
		int advertisingIdLayoutId = isTablet ? R.layout.config_advertisind_id_layout_tablet : R.layout.config_advertisind_id_layout;
		View advertisingIdView = inflater.inflate(advertisingIdLayoutId, container, false);

		rootLayout.addView(advertisingIdView);

		TextView adIdHeadlineTextView = (TextView) advertisingIdView.findViewById(R.id.settings_ad_id_headline);
		TextView adIdTextTextView = (TextView) advertisingIdView.findViewById(R.id.settings_ad_id_text);
		Button adIdButton = (Button) advertisingIdView.findViewById(R.id.settings_ad_id_button);

		int pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail_alt;
		}
		adIdButton.setBackground(ResourcesCompat.getDrawable(getResources(), pdfDetailButtonBackgroundRessource, getActivity().getTheme()));

		adIdHeadlineTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsHeadlineFont());
		adIdTextTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsTextFont());
		adIdButton.setTypeface(FontManager.getInstance(getContext()).getSettingsButtonTextFont());

		// Dialog with a single OK button that has no listener; a tap or cancel just closes it.
		adIdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());

				ad.setTitle(getString(R.string.settings_ad_id_headline));
				ad.setMessage(R.string.settings_ad_id_manual_info);
				ad.setPositiveButton(getString(R.string.ok), null);
				ad.setCancelable(true);
				ad.show();
			}
		});

		int color = R.color.white;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			color = R.color.black;
		}
		adIdButton.setTextColor(ResourcesCompat.getColor(getResources(), color, getContext().getTheme()));
	}

	/**
	 * Adds the pack-and-go section. Its button asks for confirmation before the download loader is
	 * started.
	 */
	private void setupPackAndGoLayout(LayoutInflater inflater, LinearLayout rootLayout, ViewGroup container, boolean isTablet) {
		int packAndGoLayoutId = isTablet ? R.layout.config_pack_and_go_layout_tablet : R.layout.config_pack_and_go_layout;
		View packAndGoView = inflater.inflate(packAndGoLayoutId, container, false);

		rootLayout.addView(packAndGoView);

		TextView packAndGoHeadlineTextView = (TextView) packAndGoView.findViewById(R.id.settings_pack_and_go_headline);
		TextView packAndGoTextTextView = (TextView) packAndGoView.findViewById(R.id.settings_pack_and_go_text);
		Button packAndGoButton = (Button) packAndGoView.findViewById(R.id.settings_pack_and_go_button);

		int pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail_alt;
		}
		packAndGoButton.setBackground(ResourcesCompat.getDrawable(getResources(), pdfDetailButtonBackgroundRessource, getActivity().getTheme()));

		packAndGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
				ad.setTitle(getString(R.string.pack_and_go_alert_title)).setMessage(getString(R.string.pack_and_go_alert_message))
						.setPositiveButton(getString(R.string.pack_and_go_alert_positive), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Runs only when the user confirms; choosing the negative button
								// does nothing.
								startPackAndGoDownload();
							}
						}).setNegativeButton(getString(R.string.pack_and_go_alert_negative), null);
				ad.show();
			}
		});

		int color = R.color.white;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			color = R.color.black;
		}
		packAndGoButton.setTextColor(ResourcesCompat.getColor(getResources(), color, getContext().getTheme()));

		packAndGoHeadlineTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsHeadlineFont());
		packAndGoTextTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsTextFont());
	}

	/**
	 * Adds the delete-cache section. It shows the current size of all cached image files, and its
	 * button calls deleteOfflineCache.
	 */
	private void setupDeleteCacheLayout(LayoutInflater inflater, LinearLayout rootLayout, ViewGroup container, boolean isTablet) {
		int deleteOfflineCacheLayoutId = isTablet ? R.layout.config_delete_offline_cache_layout_tablet : R.layout.config_delete_offline_cache_layout;

		View deleteOfflineCacheView = inflater.inflate(deleteOfflineCacheLayoutId, container, false);
		rootLayout.addView(deleteOfflineCacheView);

		TextView deleteOfflineCacheHeadline = (TextView) deleteOfflineCacheView.findViewById(R.id.settings_delete_offline_cache_headline);
		deleteOfflineCacheInfoTextTextView = (TextView) deleteOfflineCacheView.findViewById(R.id.settings_delete_offline_cache_info_text);
		Button deleteOfflineCacheButton = (Button) deleteOfflineCacheView.findViewById(R.id.settings_delete_offline_cache_button_clear);

		int pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail_alt;
		}
		deleteOfflineCacheButton.setBackground(ResourcesCompat.getDrawable(getResources(), pdfDetailButtonBackgroundRessource, getActivity().getTheme()));

		deleteOfflineCacheHeadline.setTypeface(FontManager.getInstance(getContext()).getSettingsHeadlineFont());
		deleteOfflineCacheInfoTextTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsTextFont());
		deleteOfflineCacheButton.setTypeface(FontManager.getInstance(getContext()).getSettingsButtonTextFont());

		deleteOfflineCacheButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteOfflineCache();
			}
		});

		int color = R.color.white;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			color = R.color.black;
		}
		deleteOfflineCacheButton.setTextColor(ResourcesCompat.getColor(getResources(), color, getContext().getTheme()));

		// The size is computed once while the section is built. Afterwards only
		// updateOfflineCacheSize changes this text.
		if (getContext() != null) {
			String[] projection = {ImageContract.ImageEntry.IMAGE_LOCAL_PATH};
			Cursor cursor = getContext().getContentResolver().query(ImageContract.ImageEntry.CONTENT_URI, projection, null, null, null);
			long totalLength = 0;
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						String filePath = cursor.getString(cursor.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
						File tmpFile = new File(filePath);
						if (tmpFile.exists()) {
							totalLength += tmpFile.length();
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			// Divides by 1024 for each unit while the value exceeds 1024, at most three times.
			// Example: 5,242,880 bytes gives 5120 with "kByte", then 5 with "MB"; 5 is not above
			// 1024, so the result is "5.0 MB".
			String[] sizeDescription = new String[]{"kByte", "MB", "GB"};

			double cacheSize = (double) totalLength;
			double calculatedSize = cacheSize * 1;
			for (String aSizeDescription : sizeDescription) {
				if (calculatedSize > 1024) {
					calculatedSize /= 1024;
					sizeUnit = aSizeDescription;
				}
			}
			// Covers a value that never exceeded 1024 while no unit had been set before.
			if (sizeUnit == null || sizeUnit.equals(""))
				sizeUnit = sizeDescription[0];


			// One decimal place with banker's rounding; the value 4.488 is shown as "4.5".
			DecimalFormat format = new DecimalFormat("#.0");
			format.setRoundingMode(RoundingMode.HALF_EVEN);
			String sizeString = format.format(calculatedSize) + " " + sizeUnit;
			String deleteOfflineCacheText = String.format(Locale.GERMAN, getString(R.string.settings_clear_cache_text), sizeString);
			deleteOfflineCacheInfoTextTextView.setText(deleteOfflineCacheText);
		}
	}

	/**
	 * Adds the offline-cache slider. Progress P is treated as a percentage of a quarter of the
	 * /data partition, and the label shows that amount plus the 500 MiB floor. P is saved on every
	 * change.
	 */
	private void setupOfflineCacheSizeLayout(LayoutInflater inflater, LinearLayout rootLayout, ViewGroup container, boolean isTablet) {
		int offlineLayoutId = isTablet ? R.layout.config_offline_cache_size_layout_tablet : R.layout.config_offline_cache_size_layout;

		View offlineCacheSizeView = inflater.inflate(offlineLayoutId, container, false);
		rootLayout.addView(offlineCacheSizeView);


		TextView offlineCacheCacheHeadline = (TextView) offlineCacheSizeView.findViewById(R.id.settings_offline_cache_headline);
		TextView offlineCacheInfoText = (TextView) offlineCacheSizeView.findViewById(R.id.settings_offline_cache_info_text);
		SeekBar offlineCacheSeek = (SeekBar) offlineCacheSizeView.findViewById(R.id.settings_offline_cache_seekbar);
		cacheOfflineStorageSeekbarLabelTextView = (TextView) offlineCacheSizeView.findViewById(R.id.settings_offline_cache_seekbar_label);

		// Example: with a 32 GiB partition, a quarter is 8 GiB. At P = 50 that gives 4 GiB; adding
		// 524,288,000 bytes gives 4,819,255,296 bytes, which the loop turns into 4,706,304 kByte,
		// then 4596 MB, then about 4.488 GB. The label reads "4.5 GB".
		offlineCacheSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				UserConfigurationManager.saveUserCacheSize(getContext(), progress);
				double overallSize = (double) currentMaxSize;
				overallSize /= 4;
				double mainSize = overallSize * progress / 100;
				double constantMinimalSize = (double) currentMinSize;
				mainSize = mainSize + constantMinimalSize;
				String[] sizeDescription = new String[]{"kByte", "MB", "GB"};

				for (String aSizeDescription : sizeDescription) {
					if (mainSize > 1024) {
						mainSize /= 1024;
						sizeUnit = aSizeDescription;
					}
				}
				if (sizeUnit == null || sizeUnit.equals(""))
					sizeUnit = sizeDescription[0];


				DecimalFormat format = new DecimalFormat("#.0");
				format.setRoundingMode(RoundingMode.HALF_EVEN);
				String result = format.format(mainSize);
				String sizeString = result + " " + sizeUnit;
				cacheOfflineStorageSeekbarLabelTextView.setText(sizeString);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		offlineCacheCacheHeadline.setTypeface(FontManager.getInstance(getContext()).getSettingsHeadlineFont());
		offlineCacheInfoText.setTypeface(FontManager.getInstance(getContext()).getSettingsTextFont());
		cacheOfflineStorageSeekbarLabelTextView.setTypeface(FontManager.getInstance(getContext()).getSettingsTextFont());

		// A stored value of -1 means no size has been saved yet.
		int userPreferredSize = UserConfigurationManager.readUserCacheSize(getActivity());

		// Fallback computed as (max − min) / 12 in float arithmetic and rounded to an int.
		if (userPreferredSize == -1) {
			userPreferredSize = Math.round((currentMaxSize - currentMinSize) / 4f / 3f);
		}


		// Same formula as the listener, computed in float. This sets the label before setProgress
		// runs, covering the case where the listener is not triggered.
		double mainSize = currentMaxSize / 4f * userPreferredSize / 100f + currentMinSize;
		String[] sizeDescription = new String[]{"kByte", "MB", "GB"};

		for (String aSizeDescription : sizeDescription) {
			if (mainSize > 1024) {
				mainSize /= 1024;
				sizeUnit = aSizeDescription;
			}
		}
		if (sizeUnit == null || sizeUnit.equals(""))
			sizeUnit = sizeDescription[0];


		DecimalFormat format = new DecimalFormat("#.0");
		format.setRoundingMode(RoundingMode.HALF_EVEN);
		String result = format.format(mainSize);
		String sizeString = result + " " + sizeUnit;
		cacheOfflineStorageSeekbarLabelTextView.setText(sizeString);

		// Called last, after the listener is attached. When the value differs from the bar's
		// current progress, onProgressChanged fires, which saves the value and rewrites the label.
		offlineCacheSeek.setProgress(userPreferredSize);
	}

	/**
	 * Adds the section whose button opens RessortsActivity with a slide-in transition.
	 */
	private void setupRessortLayout(LayoutInflater inflater, LinearLayout rootLayout, ViewGroup container, boolean isTablet) {
		int ressortLayoutId = isTablet ? R.layout.configuration_fragment_ressorts_view_tablet : R.layout.configuration_fragment_ressorts_view;
		View ressortLayoutView = inflater.inflate(ressortLayoutId, container, false);
		rootLayout.addView(ressortLayoutView);

		TextView ressortHeadline = (TextView) ressortLayoutView.findViewById(R.id.ressorts_headline);
		ressortHeadline.setTypeface(FontManager.getInstance(getActivity()).getSettingsHeadlineFont());

		Button openRessortOverviewButton = (Button) ressortLayoutView.findViewById(R.id.ressorts_button);


		int pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			pdfDetailButtonBackgroundRessource = R.drawable.button_epaper_detail_alt;
		}

		openRessortOverviewButton.setBackground(ResourcesCompat.getDrawable(getResources(), pdfDetailButtonBackgroundRessource, getActivity().getTheme()));


		openRessortOverviewButton.setTypeface(FontManager.getInstance(getActivity()).getSettingsButtonTextFont());
		openRessortOverviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), RessortsActivity.class);
				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		});

		int color = R.color.white;
		if(getResources().getBoolean(R.bool.target_chooser) && UserConfigurationManager.getTarget(getContext()).equals("AN")){
			color = R.color.black;
		}
		openRessortOverviewButton.setTextColor(ResourcesCompat.getColor(getResources(), color, getContext().getTheme()));
	}

	/**
	 * Inflates the phone or tablet container, then appends one section per entry of
	 * config_items_array in array order. Entries matching no known key are skipped, and a repeated
	 * entry adds its section again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// select the correct layout
		int configurationLayoutId = (activity != null && AppUtils.isTablet(activity)) ?
				R.layout.configuration_fragment_tablet : R.layout.configuration_fragment;
		View androidAppLayout = inflater.inflate(configurationLayoutId, container, false);

		// The container layout is chosen from the activity, while the sections use this flag based
		// on the context; both rely on AppUtils.isTablet.
		boolean isTablet = AppUtils.isTablet(getContext());
		final LinearLayout configurationRootLayout = (LinearLayout) androidAppLayout.findViewById(R.id.configuration_root_layout);

		// Each entry is compared with the key strings below, so the array's order determines the
		// order of sections on screen.
		String[] configItems = getResources().getStringArray(R.array.config_items_array);

		for (String configEntry : configItems) {
			if (configEntry.equals(getResources().getString(R.string.config_region_chooser))) {
				setupRegionChooserLayout(inflater, configurationRootLayout, container, isTablet);
			} else if (configEntry.equals(getResources().getString(R.string.config_auto_pdf_download))) {
				setupAutoDownloadLayout(inflater, configurationRootLayout, container, isTablet);
			} else if (configEntry.equals(getResources().getString(R.string.config_pdf_drive_space))) {
				setupPdfDriveSpaceInfoLayout(inflater, configurationRootLayout, container, isTablet);
			} else if (configEntry.equals(getResources().getString(R.string.config_data_protection))) {
				setupDataProtectionLayout(inflater, configurationRootLayout, container, isTablet);
			} else if (configEntry.equals(getResources().getString(R.string.config_advertising_id))) {
				setupAdvertisingIdLayout(inflater, configurationRootLayout, container, isTablet);
			} else if (configEntry.equals(getResources().getString(R.string.config_pack_and_go))) {
				setupPackAndGoLayout(inflater, configurationRootLayout, container, isTablet);
			} else if (configEntry.equals(getResources().getString(R.string.config_offline_cache))) {
				setupOfflineCacheSizeLayout(inflater, configurationRootLayout, container, isTablet);
			} else if (configEntry.equals(getResources().getString(R.string.config_delete_cache))) {
				setupDeleteCacheLayout(inflater, configurationRootLayout, container, isTablet);
			} else if (configEntry.equals(getResources().getString(R.string.config_ressorts))) {
				setupRessortLayout(inflater, configurationRootLayout, container, isTablet);
			} else if (configEntry.equals(getResources().getString(R.string.config_topics))) {
				setupTopicsLayout(inflater, configurationRootLayout, container, isTablet);
			} else if (configEntry.equals(getResources().getString(R.string.config_target_chooser))) {
				setupTargetChooser(inflater, configurationRootLayout, container, isTablet);
			}
		}
		// If a pack-and-go loader is still registered, for example after the view was rebuilt,
		// initLoader re-attaches this fragment as its callback instead of starting a new download.
		if(getLoaderManager().getLoader(PACK_AND_GO_LOADER_ID) != null){
			getLoaderManager().initLoader(PACK_AND_GO_LOADER_ID, null, this);
		}
		return androidAppLayout;
	}

	/**
	 * Deletes every cached image file listed in the image provider and removes its row. It then
	 * shows a confirmation dialog, or an "empty cache" dialog when there were no rows, and finally
	 * recomputes the size text.
	 */
	private void deleteOfflineCache() {
		Cursor cursor = null;
		if (getContext() != null) {
			String[] projectionElements = {"_id", ImageContract.ImageEntry.IMAGE_LOCAL_PATH};
			cursor = getContext().getContentResolver().query(ImageContract.ImageEntry.CONTENT_URI, projectionElements, null, null, null);
		}
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String filePath = cursor.getString(cursor.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
					cursor.getColumnName(cursor.getColumnIndex("_id"));
					File tmpFile = new File(filePath);
					if (tmpFile.exists()) {
						// A file that cannot be deleted is only logged; the loop continues.
						boolean deleted = tmpFile.delete();
						if (deleted) {
							Log.i(TAG, "File deleted.");
						} else {
							// The warning text is stored in shifted form and restored by rotate
							// before logging.
							Log.w(TAG, rotate("Q#]x]!] y2>:6[ |2J `fE9[ a_`_ \\ yF?6 `dE9[ a_`gQ"));
						}
					}
					// The row is removed by its path whether or not the file was present or
					// deleted, so the provider never keeps entries for this cache.
					String[] selectionArgs = {filePath};
					String selection = ImageContract.ImageEntry.IMAGE_LOCAL_PATH + " = ?";
					getContext().getContentResolver().delete(ImageContract.ImageEntry.CONTENT_URI, selection, selectionArgs);
				} while (cursor.moveToNext());
				// Show an alert dialog with the information
				new AlertDialog.Builder(getContext())
						.setMessage(R.string.settings_clear_cache_message)
						.setTitle(R.string.settings_clear_cache_title)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK button pressed, remove the dialog
								dialog.dismiss();
							}
						}).show();

			} else {
				// Shown when the provider returned no rows; nothing was deleted in that case.
				new AlertDialog.Builder(getContext())
						.setMessage(R.string.settings_empty_cache_message)
						.setTitle(R.string.settings_empty_cache_title)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK button pressed, remove the dialog
								dialog.dismiss();
							}
						}).show();
			}
			cursor.close();
		}
		// Runs even when the query failed, so the label always reflects what the provider holds
		// now.
		updateOfflineCacheSize();
	}

	/**
	 * Recomputes the total size of the files listed in the image provider and writes it into the
	 * delete-cache label. It relies on setupDeleteCacheLayout having assigned that label.
	 */
	private void updateOfflineCacheSize() {

		Cursor cursor = null;
		if (getContext() != null) {
			String[] projection = {ImageContract.ImageEntry.IMAGE_LOCAL_PATH, ImageContract.ImageEntry.TIMESTAMP};
			String orderBy = ImageContract.ImageEntry.TIMESTAMP + " ASC";
			cursor = getContext().getContentResolver().query(ImageContract.ImageEntry.CONTENT_URI, projection, null, null, orderBy);
		}
		long totalLength = 0;
		if (cursor != null) {


			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String filePath = cursor.getString(cursor.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
					File tmpFile = new File(filePath);
					if (tmpFile.exists()) {
						totalLength += tmpFile.length();
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		String deleteOfflineCacheText;
		// A zero total gets the literal "0 byte" instead of going through the byte formatter.
		if (totalLength == 0) {
			deleteOfflineCacheText = String.format(Locale.GERMAN, getString(R.string.settings_clear_cache_text), "0 byte");
		} else {
			deleteOfflineCacheText = String.format(Locale.GERMAN, getString(R.string.settings_clear_cache_text), AppUtils.formatByteToHumanReadable(totalLength));
		}
		deleteOfflineCacheInfoTextTextView.setText(deleteOfflineCacheText);
	}

	/**
	 * Handles only request 110, which comes from the region picker. All other requests fall
	 * through to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 110) {
			if(data != null) {

				Bundle newActiveRegio = data.getExtras();
				if (newActiveRegio != null) {
					Serializable serializedExtra = newActiveRegio.getSerializable("regio_active");
					// The new region is applied only on RESULT_OK with an OutlineData under
					// "regio_active". A successful result without such an extra changes nothing
					// and is not tracked.
					if (resultCode == Activity.RESULT_OK) {
						if (serializedExtra instanceof OutlineData) {
							OutlineData d = (OutlineData) serializedExtra;
							// Updates the auto-download region, the in-memory selection, the label
							// and the stored preferred edition together, then tracks the chosen
							// title.
							TopicsManager.getInstance(getContext()).updateAutodownloadRegion(getContext(), d.getTitle());
							activeRegio = d;
							String activeRegion = d.getTitle() + DROPDOWN_INDICATOR_SYMBOL;
							ausgabeRegionIdTextView.setText(activeRegion);
							UserConfigurationManager.savePrefferedLocalEdition(getContext(), d.getTitle());
							TrackingManager.getInstance().trackEvent(getContext(), "settings_select_regio", AppHelper.createAnalyticsMap(d.getTitle(), "", ""));
						}
					} else if (resultCode == Activity.RESULT_CANCELED) {
						TrackingManager.getInstance().trackEvent(getContext(), "settings_close_regio_selection", AppHelper.createAnalyticsMap("", "", ""));
					}
				}
			} else {
				// A result with no data intent is tracked as closing the picker, the same as an
				// explicit cancel.
				TrackingManager.getInstance().trackEvent(getContext(), "settings_close_regio_selection", AppHelper.createAnalyticsMap("", "", ""));
			}
		}
		// Always called, so the superclass still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shifts each character except space up by 47 (the code of '/'). A character that ends up
	 * above '~' is wrapped back by 94 (the code of '^'). For the printable range '!'..'~' (94
	 * characters) this is a rotation by half the range, so applying it twice returns the input.
	 * Example: 'A' (65) becomes 112 ('p'), and 'p' becomes 159 − 94 = 65 ('A').
	 */
	public String rotate(String input) {
		if (input == null) return null;

		int len = input.length();
		StringBuilder output = new StringBuilder();
		for (int i = 0; i < len; i++) {
			char ch = input.charAt(i);
			// Spaces are left unchanged, so word breaks survive the rotation.
			if (ch != ' ') {
				ch += '/';
				if (ch > '~') {
					ch -= '^';
				}
			}
			output.append(ch);
		}
		return output.toString();
	}

	/**
	 * Destroys any existing loader before initLoader, so each confirmation starts a fresh download
	 * rather than reusing a finished or running one.
	 */
	private void startPackAndGoDownload() {
		getLoaderManager().destroyLoader(PACK_AND_GO_LOADER_ID);
		getLoaderManager().initLoader(PACK_AND_GO_LOADER_ID, null, this);
	}

	/**
	 * Progress -1 means the message had no "progress" value and is ignored.
	 */
	private void onProgressUpdate(int progress) {
		if(progress > -1) {
			// The first valid update opens the dialog with 0 in the message, whatever the incoming
			// value. Later updates replace the message with the reported progress.
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(getContext(), getString(R.string.pack_and_go_download_title), String.format(Locale.GERMAN, getString(R.string.pack_and_go_download_message), Integer.valueOf(0)));
				mProgressDialog.show();
			} else {
				mProgressDialog.setMessage(String.format(Locale.GERMAN, getString(R.string.pack_and_go_download_message), progress));
			}
		}
	}

	/**
	 * The id and args are ignored, since only the pack-and-go loader is created here. The handler
	 * is built on the main thread, so progress messages are handled there.
	 */
	@NonNull
	@Override
	public Loader<Object> onCreateLoader(final int id, @Nullable final Bundle args) {
		return new PackAndGoLoader(getContext(), new PackAndGoProgressHandler(ConfigurationFragment.this));
	}

	/**
	 * The result is not used. Destroying the loader stops onCreateView from re-attaching to it,
	 * and the dialog is dismissed and cleared so a later run creates a new one.
	 */
	@Override
	public void onLoadFinished(@NonNull final Loader<Object> loader, Object result) {
		getLoaderManager().destroyLoader(loader.getId());
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Nothing is kept from the loader, so there is nothing to release.
	 */
	@Override
	public void onLoaderReset(@NonNull final Loader<Object> loader) {

	}

	/**
	 * Forwards progress messages from the loader to the fragment. It holds the fragment only
	 * weakly, so a pending message does not keep a destroyed fragment alive.
	 */
	private static class PackAndGoProgressHandler extends Handler {
		// Using a weak reference to the parent fragment of the class
		private WeakReference<ConfigurationFragment> parent;

		PackAndGoProgressHandler(ConfigurationFragment parentFragment) {
			parent = new WeakReference<>(parentFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the fragment has already been collected, the message is dropped.
			ConfigurationFragment parentFragment = parent.get();
			if (parentFragment != null) {

				Bundle extras = msg.getData();
				// Default of -1 when the message has no data or no "progress" key, which
				// onProgressUpdate ignores.
				int newProgress = -1;
				if(extras != null){
					newProgress = extras.getInt( "progress", -1);
				}
				parentFragment.onProgressUpdate(newProgress);
			}
			super.handleMessage(msg);
		}
	}
}
