/*
 * Shows the locally stored PDF issues from the PdfContract content provider in a RecyclerView
 * whose adapter position 0 is a header, so every list index equals the adapter position minus 1. A
 * container above the list switches between a collapsed view and an expanded view. The expanded
 * view holds a check-all box, a delete button showing the selection count and the total size of
 * the stored files. Expanding and collapsing swap the container's child and animate its height,
 * and the expanded flag survives recreation through the saved state. Selected list indices collect
 * in positionsToDelete, which item clicks, the check-all box and the delete path all read and
 * reset; in collapsed mode a click opens the issue in PdfReaderActivity.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.PdfReaderActivity;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.adapter.MyIssuesAdapter;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.ItemClickSupport;
import elnevo.interred.de.apppublishing.utils.PdfWrapperRefactored;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.contracts.PdfContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MyDownloadsFragment extends BaseFragment implements ItemClickSupport.OnItemClickListener {

    private RecyclerView myIssuesRecycler;
    private MyIssuesAdapter adapter;
    private LinearLayout theLayoutContainer;
    private View collapsedLayout;
    private View expandedLayout;
    /**
     * Rows from the provider in query order, newest timestamp first; index i here is adapter
     * position i + 1.
     */
    private ArrayList<PdfWrapperRefactored> mDataToShow;
    /**
     * Holds indices into mDataToShow (adapter position minus 1), not adapter positions; cleared
     * whenever the view expands or collapses.
     */
    private ArrayList<Integer> positionsToDelete;
    /**
     * Decides both which child the container shows and what an item click does; restored from the
     * "expanded" key in onCreateView and written in onSaveInstanceState.
     */
    private boolean isExpanded = false;
    /**
     * Set only around a programmatic untick, so the check-all listener returns early and leaves
     * the manual selection and tracking untouched.
     */
    private boolean ignoreCheckAllChange = false;
    private CheckBox checkAllCheckBox;
    private Button deletionButton;
    private TextView overAllPdfSizeTextTextView;

    public MyDownloadsFragment() {
        // Required empty public constructor
    }

    public static MyDownloadsFragment newInstance() {
        return new MyDownloadsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the expanded state saved under the same key in onSaveInstanceState.
        if (savedInstanceState != null) {
            isExpanded = savedInstanceState.getBoolean("expanded",  false);
        }

        View view = inflater.inflate(R.layout.downloaded_issues_fragment, container, false);

        mDataToShow = new ArrayList<>();
        positionsToDelete = new ArrayList<>();

        // Both variants are inflated once without being attached and are later swapped in and out
        // of theLayoutContainer; the check-all box, delete button and size text live in the
        // expanded one, so they stay reachable while collapsed.
        collapsedLayout = inflater.inflate(R.layout.downloaded_issues_collapsed_view, container, false);
        expandedLayout = inflater.inflate(R.layout.downloaded_issues_expanded_view, container, false);

        myIssuesRecycler = view.findViewById(R.id.my_issues_recyclerview);
        checkAllCheckBox = expandedLayout.findViewById(R.id.checkbox_check_all);
        deletionButton = expandedLayout.findViewById(R.id.button_delete_all);
        overAllPdfSizeTextTextView = expandedLayout.findViewById(R.id.my_issues_pdf_cache_size);

        checkAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns early for the untick that onItemClicked makes while keeping a partial
                // selection.
                if (ignoreCheckAllChange) return;
                TrackingManager.getInstance().trackEventNew(getContext(), "epaper", "select_all_issue", "", 0);
                if (isChecked) {
                    //Wenn das Haken-Symbol getätigt wurde, müssen alle Einträge zum Löschen vorgemerkt werden (ohne Header).
                    adapter.setAllChecked();
                    positionsToDelete.clear();
                    // Adds every list index but not the header; with a header plus 4 issues
                    // getItemCount() is 5 and indices 0 to 3 are added.
                    for (int i = 0; i < adapter.getItemCount() - 1; i++) {
                        positionsToDelete.add(i);
                    }
                } else {
                    //Wenn das Haken-Symbol durch den Nutzer wieder deaktiviert wird, muss jede angeklickte Position ebenfalls wieder gelöscht werden
                    adapter.clearAllChecked();
                    positionsToDelete.clear();
                }
                updateDeletionButtonText();
            }
        });

        myIssuesRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new MyIssuesAdapter();
        myIssuesRecycler.setAdapter(adapter);

        theLayoutContainer = view.findViewById(R.id.my_downloads_delete_issues_container);

        // The first child follows the restored flag and is shown without animation.
        theLayoutContainer.removeAllViews();
        if (isExpanded) {
            theLayoutContainer.addView(expandedLayout);
            adapter.setViewMode(true);
        } else {
            theLayoutContainer.addView(collapsedLayout);
        }


        theLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    prepareViewForCollapsed();
                    // The target is the collapsed layout's height, measured when it is put back.
                    collapse(v, 250, collapsedLayout.getMeasuredHeight());
                } else {
                    // Measures the expanded view against the container's exact width and an
                    // unbounded height before it is attached, so its natural height can serve as
                    // the animation target.
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(theLayoutContainer.getWidth(), View.MeasureSpec.EXACTLY);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    expandedLayout.measure(widthSpec, heightSpec);
                    prepareViewForExpand();
                    expand(v, 250, expandedLayout.getMeasuredHeight());
                }
            }
        });

        ItemClickSupport.addTo(myIssuesRecycler)
                .setOnItemClickListener(this);

        // The button text starts at a count of zero, since positionsToDelete was just created
        // empty.
        updateDeletionButtonText();

        updateDataShownData();

        // Must follow updateDataShownData, because it sums the files of the list that call fills.
        updateSizeInfoText();

        return view;
    }

    /**
     * Aktualisiert die Anzeige der Gesamtgröße aller lokal vorhandenen PDF-Dateien.
     */
    private void updateSizeInfoText() {
        // Only files that exist are counted, so a row whose file is gone adds 0 bytes; files of
        // 1,000,000 and 500,000 bytes plus one missing file give 1,500,000 before formatting.
        long pdfCacheSize = 0;
        File pdfFile;
        for (PdfWrapperRefactored pdf: mDataToShow) {
            pdfFile = new File(pdf.getLocalPath());

            if (pdfFile.exists()) {
                pdfCacheSize += pdfFile.length();
            }
        }

        // The template from the string resources receives the size already formatted as text by
        // AppUtils.
        String sizeText = String.format(Locale.GERMAN, getString(R.string.my_downloaded_issues_pdf_size_text), AppUtils.formatByteToHumanReadable(pdfCacheSize));

        overAllPdfSizeTextTextView.setText(sizeText);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the item click support that onCreateView added to the recycler.
        ItemClickSupport.removeFrom(myIssuesRecycler);
    }


    /**
     * Animates the layout height of v from its current height to targetHeight over duration
     * milliseconds with a decelerating curve. The container is emptied when the animation starts
     * and prepareViewForExpand re-adds the expanded view at the end, so the content appears only
     * at full height. The last animated value stays in the layout params as a fixed height.
     */
    private void expand(final View v, final int duration, int targetHeight) {
        int prevHeight  = v.getHeight();
        v.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writing the layout params and requesting layout on every frame is what actually
                // resizes the view.
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.addListener((new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                theLayoutContainer.removeAllViews();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                prepareViewForExpand();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }));
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Works like expand in the other direction: it animates to targetHeight, empties the container
     * at the start and puts the collapsed view back through prepareViewForCollapsed at the end.
     * Callers run prepareViewForCollapsed before it, so the collapsed view has been measured and
     * its height can be passed in as the target.
     */
    private void collapse(final View v, final int duration, int targetHeight) {
        int prevHeight = v.getHeight();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (int) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                theLayoutContainer.removeAllViews();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                prepareViewForCollapsed();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Fasst alle Schritte zusammen, die beim Ausklappen der Ansicht ausgeführt werden müssen.
     */
    private void prepareViewForExpand() {
        // Removing first keeps the container at a single child even when this runs again from the
        // end listener of expand; the selection always starts empty after expanding.
        theLayoutContainer.removeAllViews();
        theLayoutContainer.addView(expandedLayout);
        positionsToDelete.clear();
        isExpanded = true;
        adapter.setViewMode(true);
    }

    /**
     * Fasst alle Schritte zusammen, die beim Einklappen der Ansicht ausgeführt werden müssen.
     */
    private void prepareViewForCollapsed() {
        // Unticking check-all fires its listener only if the box was ticked before, which also
        // tracks a select_all_issue event. positionsToDelete and the button's count are reset
        // here in either case; setViewMode(false) clears the adapter's checks.
        checkAllCheckBox.setChecked(false);
        positionsToDelete.clear();
        updateDeletionButtonText();
        theLayoutContainer.removeAllViews();
        theLayoutContainer.addView(collapsedLayout);
        // Measuring right after attaching gives collapsedLayout.getMeasuredHeight() a value for
        // the collapse target before any layout pass. getChildMeasureSpec turns a fixed height in
        // its layout params into an exact spec and wrap_content into an unbounded one.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(theLayoutContainer.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, collapsedLayout.getLayoutParams().height);
        collapsedLayout.measure(widthSpec, heightSpec);
        isExpanded = false;
        adapter.setViewMode(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("expanded", isExpanded);
        super.onSaveInstanceState(outState);
    }

    /**
     * Laden der Daten aus dem ContentProvider und Setzen der Klick-Listener.
     */
    private void updateDataShownData() {
        // Without a context nothing is reloaded, and the click listeners below are not set either.
        Context mContext = getContext();
        if (mContext == null) return;

        if (mDataToShow == null) {
            mDataToShow = new ArrayList<>();
        }
        mDataToShow.clear();

        // Fetches all rows, with no projection or filter, newest timestamp first.
        Cursor cursor = mContext.getContentResolver().query(PdfContract.PdfEntry.CONTENT_URI, null, null, null, "timestamp DESC");

        // A null cursor skips setData; an empty one passes the cleared, empty list to the adapter.
        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String pdfUrl;
                String pdfDate;
                String pdfLocalPath;
                String pdfRegion;
                String pdfHeadline;
                String pdfOverline;
                String pdfThumbnail;
                do {
                    // Columns are looked up by name for each row; the constructor takes the local
                    // path second and the date fourth, not in the order they are read.
                    pdfUrl = cursor.getString(cursor.getColumnIndex("pdf_url"));
                    pdfDate = cursor.getString(cursor.getColumnIndex("pdf_date"));
                    pdfLocalPath = cursor.getString(cursor.getColumnIndex("file_path"));
                    pdfRegion = cursor.getString(cursor.getColumnIndex("pdf_region"));
                    pdfHeadline = cursor.getString(cursor.getColumnIndex("pdf_headline"));
                    pdfOverline = cursor.getString(cursor.getColumnIndex("pdf_overline"));
                    pdfThumbnail = cursor.getString(cursor.getColumnIndex("pdf_thumbnail"));

                    mDataToShow.add(new PdfWrapperRefactored(pdfUrl, pdfLocalPath, pdfRegion, pdfDate, pdfHeadline, pdfOverline, pdfThumbnail));
                } while (cursor.moveToNext());
            }
            adapter.setData(mDataToShow);
            cursor.close();
        }

        // Sets the same toggle behaviour as onCreateView again each time data is loaded, replacing
        // the previous listener.
        theLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    prepareViewForCollapsed();
                    collapse(v, 250, collapsedLayout.getMeasuredHeight());
                } else {
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(theLayoutContainer.getWidth(), View.MeasureSpec.EXACTLY);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    expandedLayout.measure(widthSpec, heightSpec);
                    prepareViewForExpand();
                    expand(v, 250, expandedLayout.getMeasuredHeight());
                }
            }
        });

        // The delete button lives in the expanded view, so it can only be clicked while expanded.
        deletionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedPdfs();
            }
        });
    }

    /**
     * Löscht alle ausgewählten Einträge aus dem ContentProvider und aktualisiert danach die Ansicht.
     */
    private void deleteSelectedPdfs() {
        // An empty selection does nothing, not even tracking.
        if (positionsToDelete != null && positionsToDelete.size() > 0) {
            PdfWrapperRefactored pdf;
            String localPath;

            StringBuilder pdfHeadlineBuilder = new StringBuilder();
            boolean needUpdate = false;

            for (Integer position : positionsToDelete) {
                // Indices beyond the current list are skipped instead of failing.
                if (mDataToShow.size() > position) {
                    pdf = mDataToShow.get(position);
                    pdfHeadlineBuilder.append(pdf.getHeadline());
                    pdfHeadlineBuilder.append(", ");
                    localPath = pdf.getLocalPath();
                    Context mContext = getContext();
                    // Rows are matched by file_path, so every row sharing that path is removed;
                    // null or empty paths are skipped, but their headline is still tracked.
                    if (mContext != null && localPath != null && !localPath.equals("")) {
                        String where = "file_path = ?";
                        String[] selectionArgs = { localPath };

                        int itemsDeleted = mContext.getContentResolver().delete(PdfContract.PdfEntry.CONTENT_URI, where, selectionArgs);
                        if (itemsDeleted > 0) {
                            needUpdate = true;
                        }
                    }
                }
            }

            String pdfHeadline = pdfHeadlineBuilder.toString();
            // Trims the separator after the last headline, so "A, B, " becomes "A, B".
            if (pdfHeadline.endsWith(", ")) {
                pdfHeadline = pdfHeadline.substring(0, pdfHeadline.lastIndexOf(", "));
            }

            // Tracked once per delete click, even when no row was removed.
            TrackingManager.getInstance().trackEventNew(getContext(), "epaper", "delete_issues", pdfHeadline, 0);

            // Only a real deletion resets the view: the selection is cleared, the collapsed view
            // is shown and measured, the height animates to it, and then the list, button count
            // and size text are reloaded.
            if (needUpdate) {
                prepareViewForCollapsed();
                theLayoutContainer.removeAllViews();
                collapse(theLayoutContainer, 250, collapsedLayout.getMeasuredHeight());
                updateDataShownData();
                updateDeletionButtonText();
                updateSizeInfoText();
            }
        }
    }

    /**
     * Aktualisiert den Text des Löschen-Buttons mit der Anzahl der ausgewählten Einträge.
     */
    private void updateDeletionButtonText() {
        // Fills the count of selected indices into the template, so 3 selected issues put 3 into
        // the button text.
        deletionButton.setText(String.format(Locale.GERMAN, getString(R.string.expanded_headview_delete_button), positionsToDelete.size()));
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        if (isExpanded) {
            if (positionsToDelete == null) {
                positionsToDelete = new ArrayList<>();
            }
            // Position 0 is the header and can never be selected.
            if (position < 1) return;

            if (positionsToDelete.contains(position - 1)) { //Der Wert des Arrays muss um 1 niedriger sein, da wir den Header nicht mitzählen
                // remove(int) removes by index, so the index of the value is looked up first.
                positionsToDelete.remove(positionsToDelete.indexOf(position - 1));
            } else {
                positionsToDelete.add(position - 1);
            }

            // The adapter is addressed by adapter position, while the list uses the index one
            // lower.
            adapter.toggleChecked(position);

            // This keeps the check-all box in sync with manual selection. Ticking it fires its
            // listener, which sets positionsToDelete to all indices. Unticking it here skips the
            // listener, so the remaining selection stays.
            if (adapter.getItemCount() - 1 == positionsToDelete.size()) {
                if (checkAllCheckBox != null) {
                    checkAllCheckBox.setChecked(true);
                }
            } else {
                if (checkAllCheckBox != null) {
                    ignoreCheckAllChange = true;
                    checkAllCheckBox.setChecked(false);
                    ignoreCheckAllChange = false;
                }
            }

            updateDeletionButtonText();
        } else {
            // In collapsed mode a click on an issue row opens its file in PdfReaderActivity under
            // the "localpath" extra; position 2 opens mDataToShow.get(1).
            if (position > 0) {
                if (mDataToShow.size() > position - 1) {
                    Intent pdfReaderIntent = new Intent(getActivity(), PdfReaderActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("localpath", mDataToShow.get(position - 1).getLocalPath());
                    pdfReaderIntent.putExtras(extras);
                    startActivity(pdfReaderIntent);
                }
            }
        }
    }
}
