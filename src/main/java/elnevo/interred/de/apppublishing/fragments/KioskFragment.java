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

import elnevo.interred.de.apppublishing.DownloadedIssuesActivity;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.utils.contracts.PdfContract;

/**
 * The kiosk of an "epaper_kiosk" item without a known template: a header, the issue list of the
 * kiosk archive, and a button to the downloaded issues that shows only while there are some.
 */
public class KioskFragment extends BaseFragment {

    private Button myDownloadsButton;

    @NonNull
    public static KioskFragment newInstance(@Nullable String url, @Nullable String header) {
        KioskFragment fragment = new KioskFragment();
        Bundle bundle = new Bundle();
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
        header.setVisibility(arguments.getString("header", "").equals("") ? View.GONE : View.VISIBLE);

        myDownloadsButton = view.findViewById(R.id.kiosk_fragment_my_downloads_button);
        myDownloadsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DownloadedIssuesActivity.class));
            }
        });
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.kiosk_fragment_container, KioskArchiveFragment.Factory.newInstance(arguments.getString("URL", "")))
                    .commit();
        }
        updateMyDownloadButton();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMyDownloadButton();
    }

    /**
     * Shows the button to the downloaded issues when at least one is stored.
     */
    public void updateMyDownloadButton() {
        if (myDownloadsButton == null || getContext() == null) {
            return;
        }
        boolean hasDownloads = false;
        Cursor cursor = getContext().getContentResolver().query(PdfContract.PdfEntry.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            hasDownloads = cursor.getCount() > 0;
            cursor.close();
        }
        myDownloadsButton.setVisibility(hasDownloads ? View.VISIBLE : View.GONE);
    }
}
