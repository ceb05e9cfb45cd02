/*
 * Shows one content page as a RecyclerView list backed by ListContentAdapter. setArguments copies
 * the URL and the search flag into fields, and updateData makes a relative URL absolute and starts
 * BaseFragment.fetchJson tagged with CONTENT_JSON_LOADER. The result comes back through
 * handleFetchedJson, which stops the refresh spinner and gives a ResponseObject to the adapter. A
 * swipe-to-refresh gesture runs updateData again with the same URL.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.adapter.ListContentAdapter;
import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;

/**
 * A content page (list of teasers, an article, search results) as a list: the page's JSON goes to
 * ListContentAdapter. Search results are always loaded from the server.
 */
public class ListContentFragment extends BaseFragment {

    /**
     * Passed to fetchJson as the strategy and checked in handleFetchedJson, so only this page's
     * result is taken.
     */
    private static final int CONTENT_JSON_LOADER = 4712;

    /**
     * Defaults to "", so updateData's empty check also covers a fragment created without
     * arguments.
     */
    private String url = "";
    private boolean isSearch = false;
    private ListContentAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public static ListContentFragment newInstance(@Nullable String title, @Nullable String url, boolean isSearch) {
        ListContentFragment fragment = new ListContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title == null ? "" : title);
        bundle.putString("URL", url == null ? "" : url);
        bundle.putBoolean("is_search", isSearch);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        // The fields are filled whenever arguments are set, so they hold before onCreateView reads
        // isSearch or updateData reads url.
        super.setArguments(args);
        if (args != null) {
            url = args.getString("URL", "");
            isSearch = args.getBoolean("is_search", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.list_content_fragment, container, false);
        swipeRefreshLayout = view.findViewById(R.id.list_content_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.list_content_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ListContentAdapter(getChildFragmentManager(), isTablet());
        recyclerView.setAdapter(adapter);
        updateData();
        return view;
    }

    private void updateData() {
        // With no URL there is nothing to fetch, so the spinner is stopped and the list stays
        // empty.
        if (url == null || url.equals("")) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // A relative link is resolved against the stored base url (else the resource) and gets
        // the output parameter, as in GalleryActivity.
        if (!url.startsWith("http")) {
            String baseUrl = getString(R.string.base_url);
            Cursor cursor = requireContext().getContentResolver().query(ConfigContract.UrlEntry.CONTENT_URI,
                    new String[]{"VALUE"}, "KEY = ?", new String[]{"base"}, null);
            if (cursor != null) {
                // Only the first matching row is used, and a null VALUE keeps the base URL from
                // the resource.
                if (cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("VALUE")) != null) {
                    baseUrl = cursor.getString(cursor.getColumnIndex("VALUE"));
                }
                cursor.close();
            }
            Uri builtUri = NetworkUtils.buildNetworkUri(baseUrl, url);
            // This is a plain substring test, so a URL that already contains the parameter key
            // anywhere is left as it is.
            if (!builtUri.toString().contains(getString(R.string.server_app_output_param_key))) {
                builtUri = builtUri.buildUpon().appendQueryParameter(getString(R.string.server_app_output_param_key), getString(R.string.server_app_output_param_value)).build();
            }
            // The absolute URL replaces the field, so a later refresh starts with "http" and skips
            // this resolution.
            url = builtUri.toString();
        }
        swipeRefreshLayout.setRefreshing(true);
        // The spinner shows from here until handleFetchedJson clears it.
        fetchJson(url, CONTENT_JSON_LOADER, isSearch ? 1 : 2, 1, !isSearch);
    }

    @Override
    protected void handleFetchedJson(@Nullable String url, int strategy, int jsonType, Object json) {
        // Results tagged with any other strategy are ignored.
        if (strategy == CONTENT_JSON_LOADER) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A result that is not a ResponseObject still stops the spinner but leaves the current
            // list unchanged.
            if (json instanceof ResponseObject && adapter != null) {
                adapter.setData((ResponseObject) json);
            }
        }
    }
}
