/*
 * Builds the kiosk screen: the header text and archive URL come from the arguments, the archive
 * fragment fills the container, and the downloads button opens DownloadedIssuesActivity. Because
 * the archive targets this fragment, results from its cover dialog reach onActivityResult, and a
 * qualifying result restarts loader 843. onCreateLoader turns the issue in the result's extras
 * into a PdfDownloadTaskLoader, and onLoadFinished drops the loader and rechecks the button. The
 * button's visibility comes from counting rows at the PdfContract content URI, and that count is
 * taken again on view creation, on resume and after each download.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.security.NoSuchAlgorithmException;

import elnevo.interred.de.apppublishing.DownloadedIssuesActivity;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.RegionData;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;
import elnevo.interred.de.apppublishing.utils.PdfDownloadTaskLoader;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.contracts.PdfContract;

/**
 * The kiosk of an "epaper_kiosk" item without a known template: a header, the issue list of the
 * kiosk archive, and a button to the downloaded issues that shows only while there are some. An
 * issue downloaded here also has its PDF stored as a downloaded issue.
 */
public class KioskFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<String> {

    /**
     * Null until onCreateView runs, and updateMyDownloadButton returns early while it is null.
     */
    private Button myDownloadsButton;

    @NonNull
    public static KioskFragment newInstance(@Nullable String url, @Nullable String header) {
        KioskFragment fragment = new KioskFragment();
        Bundle bundle = new Bundle();
        // A null URL or header is stored as "", so onCreateView can test with equals("") and
        // getString never returns null.
        bundle.putString("URL", url == null ? "" : url);
        bundle.putString("header", header == null ? "" : header);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.kiosk_fragment, container, false);
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        TextView header = view.findViewById(R.id.kiosk_fragment_header);
        header.setText(arguments.getString("header", ""));
        // An empty header is set to GONE, so it takes no space above the archive.
        header.setVisibility(arguments.getString("header", "").equals("") ? View.GONE : View.VISIBLE);

        myDownloadsButton = view.findViewById(R.id.kiosk_fragment_my_downloads_button);
        myDownloadsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DownloadedIssuesActivity.class));
            }
        });
        // The archive is created only on a fresh creation, and with saved state this fragment does
        // not build a second one.
        if (savedInstanceState == null) {
            // The archive's cover dialog looks up its target in the activity's fragment manager, so
            // the archive is added there. It hands its results on to this fragment.
            Fragment archive = KioskArchiveFragment.Factory.newInstance(arguments.getString("URL", ""));
            archive.setTargetFragment(this, 0);
            requireFragmentManager().beginTransaction().replace(R.id.kiosk_fragment_container, archive).commit();
        }
        // The button is set before the first resume, so it already matches the stored downloads
        // when the view first shows.
        updateMyDownloadButton();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The archive goes with the view that holds it.
        Fragment archive = requireFragmentManager().findFragmentById(R.id.kiosk_fragment_container);
        if (archive != null) {
            // commitAllowingStateLoss is used because this can run after the activity has saved
            // its state, where commit() would throw.
            requireFragmentManager().beginTransaction().remove(archive).commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    /**
     * "Download and read" (view 1) in the archive's cover dialog (843) also downloads the issue's
     * PDF into the downloaded issues.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent gives a null issue, which fails the instanceof test below, so no download
        // starts.
        Object issue = data == null ? null : data.getSerializableExtra("data");
        // A missing view id reads as -1 and never matches 1, and an issue without an offline PDF
        // path is skipped because the loader builds both its URL and its file name from that path.
        if (requestCode == KioskCoverFlowItem.ITEM_CLICK_DIALOG_REQUEST && issue instanceof DataObjectRefactored && data.getIntExtra("view_id", -1) == 1
                && ((DataObjectRefactored) issue).getMeta().getOffline_pdf() != null) {
            // restartLoader drops any loader already under this id, so each new dialog result
            // downloads with its own extras, and those extras carry the issue under "data".
            getLoaderManager().restartLoader(843, data.getExtras(), this);
        }
    }

    @NonNull
    @Override
    public Loader<String> onCreateLoader(int id, @Nullable Bundle args) {
        // args is the extras bundle passed from onActivityResult, where "data" was already checked
        // to be a DataObjectRefactored.
        DataObjectRefactored issue = (DataObjectRefactored) args.getSerializable("data");
        // The host of the selected region is used to make both the PDF path and the cover path
        // absolute.
        RegionData region = (RegionData) UserConfigurationManager.getPropertySerializable(getContext(), "user_selected_region");
        String host = region.getCurrSchemeAndHost();
        // If the issue has no cover content, the empty fallback object is used, and a null URL
        // becomes "" in the loader call below.
        String cover = content(issue, 11).getUrl();
        String file = "";
        try {
            // The local target file is a name from AppUtils.getRandomTempFile, based on the PDF
            // path and placed in the app's files directory.
            file = AppUtils.getRandomTempFile(issue.getMeta().getOffline_pdf(), requireContext().getFilesDir().getAbsolutePath());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The arguments are, in order: the absolute PDF URL, the local file, the publication date,
        // the region key, the cover URL, the headline text and the overline text.
        return new PdfDownloadTaskLoader(requireContext(),
                NetworkUtils.buildNetworkUri(host, issue.getMeta().getOffline_pdf()).toString(), file,
                issue.getMeta().getPublication_date(), region.getRegionKey(),
                cover == null ? "" : NetworkUtils.buildNetworkUri(host, cover).toString(),
                content(issue, 6).getText(), content(issue, 5).getText(), null);
    }

    /** The issue's first content of the type (11 cover, 6 headline, 5 overline), or an empty one. */
    private static DataObjectContentRefactored content(DataObjectRefactored issue, int type) {
        // The fallback object lets callers call getUrl or getText without checking for null.
        DataObjectContentRefactored content = AppUtils.findContentObjectByType(issue, type);
        return content != null ? content : new DataObjectContentRefactored();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<String> loader, String data) {
        // The result string is not used. Destroying the loader stops a finished loader from being
        // kept and delivering the same result again.
        getLoaderManager().destroyLoader(loader.getId());
        updateMyDownloadButton();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<String> loader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is taken again here because stored downloads may have changed while another
        // screen, such as the one the button opens, was showing.
        updateMyDownloadButton();
    }

    /**
     * Shows the button to the downloaded issues when at least one is stored.
     */
    public void updateMyDownloadButton() {
        // Nothing is updated before the view exists or after the fragment has left its context.
        if (myDownloadsButton == null || getContext() == null) {
            return;
        }
        boolean hasDownloads = false;
        // Every row is queried with a null projection only to count the rows.
        Cursor cursor = getContext().getContentResolver().query(PdfContract.PdfEntry.CONTENT_URI, null, null, null, null);
        // A null cursor counts as no downloads, so the button is hidden.
        if (cursor != null) {
            hasDownloads = cursor.getCount() > 0;
            cursor.close();
        }
        myDownloadsButton.setVisibility(hasDownloads ? View.VISIBLE : View.GONE);
    }
}
