/*
 * Turns a tree of navigation nodes into the flat row list of a RecyclerView menu and keeps that
 * list in step as sections open and close. setData rebuilds the list: a weather row at position 0,
 * a search row at 1, rows from NavigationCustomConfiguration, the active Android-targeted
 * top-level categories, and a version row last. Opening a section inserts its filtered children
 * right below its row, and closing one removes them again, so visibleItems always matches adapter
 * positions. Clicks arrive through onItemClicked, which opens or closes sections or passes leaf
 * items to the ClickListener and moves the highlight. Expanding and collapsing look nodes up in
 * data by headline text, so setData must have run first.
 */
package elnevo.interred.de.apppublishing.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.Constants;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.RegionPickerActivity;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.RegionData;
import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.ClickListener;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.ItemClickSupport;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.customconfig.NavigationCustomConfiguration;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainNavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemClickSupport.OnItemClickListener {

    /**
     * Monitor held while visibleItems is read for counts, binds and index lookups, and while
     * setData rebuilds the list.
     */
    private final Object visibleItemsDataLock = new Object();
    /**
     * Last accepted navigation response. The children of its root object are the top-level
     * categories. It stays null until setData receives a response with a root and children.
     */
    private ResponseObject data;
    /**
     * Only the first child of its root is read: meta temperatures and the content url of the
     * weather icon.
     */
    private ResponseObject weatherData;
    /**
     * Cached size of visibleItems, written by getItemCount and setData.
     */
    private int count;
    /**
     * Flat list of rows in display order. The index of an item is its adapter position, so every
     * insert or remove here must be paired with the matching notify call.
     */
    private ArrayList<MainNavigationItem> visibleItems;
    /**
     * Section items whose child rows are currently inserted into visibleItems. findItemToCollapse
     * and hasSubNavigationItems scan it in insertion order and match by level only.
     */
    private ArrayList<MainNavigationItem> expandedItems;
    private ClickListener listener;
    /**
     * Item drawn as selected. Bind compares rows against it with equals. Sections instead use
     * expandedItems for their highlight.
     */
    private MainNavigationItem currentlySelected = null;
    /**
     * Read in onCreateViewHolder and onBindViewHolder to choose between the weather layout and an
     * empty placeholder for position 0.
     */
    private boolean weatherActive = true;
    /**
     * Read in onCreateViewHolder to choose between a working search row and an invisible
     * placeholder of the same layout.
     */
    private boolean searchActive = true;
    private HashMap<Integer, ImageView> imageViews = new HashMap<>();

    public MainNavigationAdapter() {
        this.visibleItems = new ArrayList<>();
        this.expandedItems = new ArrayList<>();
    }

    /**
     * setzt den "currentlySelected"-Pointer auf das übergebene MainNavigationItem
     *
     * @param item
     */
    public void selectCurrentlySelectedItem(MainNavigationItem item) {
        // Does not notify the adapter, so the new selection shows on the row's next bind.
        this.currentlySelected = item;
    }

    /**
     * setzt den Zeiger auf "currentlySelected" auf null
     * und aktualisiert die Darstellung des bisher gewählten Eintrags
     */
    public void deselectCurrentlySelectedItem() {
        // The old item is kept so its row can still be found and redrawn after the pointer is
        // cleared; on that rebind it no longer equals currentlySelected and draws unhighlighted.
        MainNavigationItem cached = currentlySelected;
        currentlySelected = null;
        int index = visibleItems.indexOf(cached);
        notifyItemChanged(index);
    }

    /**
     * Scans the visible rows in order and stops at the first row whose url equals the argument.
     * That row becomes selected only if it has no source type. No row is redrawn here.
     */
    public void highlightUrl(String urlToHighlight) {
        for(MainNavigationItem item : visibleItems) {
            if(item.getUrl() == null) continue;
            if(item.getUrl().equals(urlToHighlight)) {
                if(item.getSourceType() == null) {
                    currentlySelected = item;
                }
                break;
            }
        }
    }

    public MainNavigationItem getVisibleItemAtPosition(int position) {
        // Positions past the end give null instead of throwing.
        if(position < visibleItems.size()) return visibleItems.get(position);
        return null;
    }

    /**
     * markiert das übergebene MainNavigationItem und klappt die übergeordneten Sektionen aus
     * @param item
     */
    public void highlightItem(MainNavigationItem item) {
        // restoreState does the work and ignores top-level items.
        if(item != null) {
            restoreState(item);
        }
    }

    public void setWeatherActive(boolean weatherActive) {
        this.weatherActive = weatherActive;
        // Position 0 holds the weather row after setData.
        notifyItemChanged(0);
    }
    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
        // Position 1 holds the search row after setData.
        notifyItemChanged(1);
    }

    /**
     * stellt den Ausklappstatus der übergeordneten Navigationssektionen sowie die Markierung eines
     * Navigationsbuttons wieder her
     * @param item
     */
    private void restoreState(MainNavigationItem item) {
        // Top-level items have no parent section to open. Without data there is no tree to search.
        if(item.getLevel() > 0 && data != null) {
            //Quellobjekt zum Item in den Dateninhalten (ab root) suchen
            DataObjectRefactored object = findNavigationObjectWithSubElements(data.getDataObject(), item);
            if(object != null) {
                // The selection is set only when the item's node was found in the tree.
                currentlySelected = item;

                //alle Elternobjekte sammeln, bis root erreicht ist
                ArrayList<DataObjectRefactored> thingsToLookFor = new ArrayList<>();
                // Climbs from the node to the root, collecting ancestors innermost first, so the
                // root ends up last. Example: a node C under B under A under root gives [B, A,
                // root].
                do {
                    object = object.getParent();
                    if(object != null) thingsToLookFor.add(object);
                } while (object != null);

                //von oben nach unten ausklappen, root selbst wird übersprungen
                if(thingsToLookFor.size() > 0) {
                    // Starting at size-2 skips the root and opens sections from the outermost
                    // inward, so each inner section's row has already been inserted when it is
                    // searched for. With [B, A, root], i=1 opens A, then i=0 opens B.
                    for(int i = thingsToLookFor.size()-2; i >= 0; i--) {
                        DataObjectRefactored searchForMe = thingsToLookFor.get(i);
                        for (MainNavigationItem nextItem : visibleItems) {
                            // Only section rows (view type 1) are candidates. They are matched by
                            // headline text against the node's content text, and the first match
                            // is opened.
                            if (nextItem.getViewType() == 1) {
                                if (nextItem.getHeadline().equals(searchForMe.getContent().getText())) {
                                    expandHeadView(nextItem);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder result;

        // Switches on the holder type from getItemViewType, not on the item's own view type. 0 is
        // a section row, 1 a sub item, 2 the weather slot, and 13–16, 33, 34 and 49 keep their
        // numbers.
        switch (viewType) {
            case 0:
                result = new HeadViewHolder(inflater.inflate(R.layout.main_navigation_head_view, parent, false));
                ((HeadViewHolder) result).clearIcon();
                break;
            case 1:
                result = new SubItemViewHolder(inflater.inflate(R.layout.main_navigation_sub_view, parent, false));
                ((SubItemViewHolder) result).clearIcon();
                break;
            case 2:
                // With weather off, the slot becomes an empty layout. onBindViewHolder checks the
                // same flag before treating the holder as a weather row.
                if(weatherActive) {
                    result = new WeatherViewHolder(inflater.inflate(R.layout.main_navigation_weather_view, parent, false));
                } else {
                    View v = inflater.inflate(R.layout.empty, parent, false);
                    result = new EmptyViewHolder(v);
                }
                break;
            case 49:
                result = new VersionViewHolder(inflater.inflate(R.layout.navigation_version_view_holder, parent, false));
                break;
            case 13:
                result = new LoginInfoViewHolder(inflater.inflate(R.layout.navigation_login_info_layout, parent, false));
                break;
            case 14:
                result = new RegionInfoViewHolder(inflater.inflate(R.layout.navigation_region_info_viewholder, parent, false));
                break;
            case 15:
                result = new RefactoredSettingsViewHolder(inflater.inflate(R.layout.navigation_refactored_settings_viewholder, parent, false));
                break;
            case 16:
                result = new SimpleIconViewHolder(inflater.inflate(R.layout.navigation_simple_icon_viewholder, parent, false));
                break;
            case 33:
                result = new SeparatorViewHolder(inflater.inflate(R.layout.separator_view_holder, parent, false));
                break;
            case 34: {
                if(searchActive) {
                    result = new SearchViewHolder(inflater.inflate(R.layout.search_view, parent, false), this);

                    // With no weather row above it, the search row gets a 64dp top margin,
                    // converted to pixels for the current screen density.
                    if(!weatherActive) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) result.itemView.getLayoutParams();
                        params.setMargins(0, AppUtils.dp2px(result.itemView.getResources(), 64), 0, 0);
                        result.itemView.setLayoutParams(params);
                    }
                } else {
                    // The placeholder inflates the real search layout but hides it. INVISIBLE
                    // keeps its size, so the rows below stay where they would be with search on.
                    View view = inflater.inflate(R.layout.search_view, parent, false);
                    view.setVisibility(View.INVISIBLE);
                    result = new EmptyViewHolder(view);
                }
                break;

            }
            default:
                // Any holder type not listed gets the empty layout.
                result = new EmptyViewHolder(inflater.inflate(R.layout.empty, parent, false));
                break;
        }

        return result;
    }

    /**
     * Opens a section once. It finds the section's node among type-1 nodes by headline, inserts
     * its filtered children right below the row, records the section as expanded, and redraws its
     * row so the expanded icon and colours apply. An already expanded item or an unknown headline
     * leaves everything unchanged.
     */
    private void expandHeadView(MainNavigationItem item) {
        int indexOfItem;
        synchronized (visibleItemsDataLock) {
            indexOfItem = visibleItems.indexOf(item);
        }
        DataObjectRefactored object = findNavigationObject(data.getDataObject(), item);

        if (object != null && !expandedItems.contains(item)) {
            addSubItems(object, item, indexOfItem);
            expandedItems.add(item);
            notifyItemChanged(visibleItems.indexOf(item));
        }
    }
    /**
     * Depth-first search that both matches and descends only through type-1 children. It returns
     * the first child whose content text equals the item's headline, or null. Nodes of other types
     * and everything below them are never reached.
     */
    private DataObjectRefactored findNavigationObject(DataObjectRefactored head, MainNavigationItem item) {
        DataObjectRefactored resultObject = null;

        for (DataObjectRefactored dataObject : head.getChildren()) {
            if(dataObject.getType() != 1) continue;
            if (dataObject.getContent().getText().equals(item.getHeadline())) {
                resultObject = dataObject;
                break;
            } else {
                resultObject = findNavigationObject(dataObject, item);
                if (resultObject != null) break;
            }
        }
        return resultObject;
    }
    /**
     * Depth-first search over all children. At the first node whose text equals the headline, the
     * node is accepted if it has no meta, or if its meta url is set and equals the item's url, or,
     * when the meta url is null, if its header text equals the item's. A rejected match ends the
     * scan of that level, but the caller then goes on with its next sibling.
     */
    private DataObjectRefactored findNavigationObjectWithSubElements(DataObjectRefactored head, MainNavigationItem item) {
        DataObjectRefactored resultObject = null;

        for (DataObjectRefactored dataObject : head.getChildren()) {
            if (dataObject.getContent().getText().equals(item.getHeadline())) {
                if(dataObject.getMeta() == null || (dataObject.getMeta().getUrl() != null ?
                        dataObject.getMeta().getUrl().equals(item.getUrl()) :
                        dataObject.getMeta().getHeader_text() != null &&
                                dataObject.getMeta().getHeader_text().equals(item.getHeaderText()))) {
                    resultObject = dataObject;
                }
                break;
            } else {
                resultObject = findNavigationObjectWithSubElements(dataObject, item);
                if (resultObject != null) break;
            }
        }
        return resultObject;
    }


    /**
     * Closes a section together with any deeper open sections. The row index is read before
     * anything is removed. Closing the deeper sections first leaves only this section's direct
     * children below its row, which removeSubItems then deletes by count. Finally the item leaves
     * expandedItems and its row is redrawn.
     */
    public void collapseHeadView(MainNavigationItem item) {
        int index;
        synchronized (visibleItemsDataLock) {
            index = visibleItems.indexOf(item);
        }
        DataObjectRefactored resultObject = findNavigationObject(data.getDataObject(), item);
        // Checks open items exactly one level deeper, whatever their parent.
        // subItemsWhichShouldCollapsed narrows this to section rows, and each of them is closed
        // recursively.
        if (hasSubNavigationItems(item)) {
            for (MainNavigationItem sub : subItemsWhichShouldCollapsed(item)) {
                collapseHeadView(sub);
            }
        }

        if (resultObject != null) {
            removeSubItems(resultObject, index);
        }
        expandedItems.remove(item);
        notifyItemChanged(visibleItems.indexOf(item));
    }

    /**
     * True when any open item sits exactly one level below the given item. Only levels are
     * compared, not the path to the parent.
     */
    private boolean hasSubNavigationItems(MainNavigationItem item) {
        boolean result = false;
        for (MainNavigationItem nItem : expandedItems) {
            if (nItem.getLevel() == item.getLevel() + 1) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Open section rows (view type 1) exactly one level below the given item, in the order they
     * were opened.
     */
    public ArrayList<MainNavigationItem> subItemsWhichShouldCollapsed(MainNavigationItem item) {
        ArrayList<MainNavigationItem> result = new ArrayList<>();
        for (MainNavigationItem nItem : expandedItems) {
            if (nItem.getViewType() == 1 && nItem.getLevel() == item.getLevel() + 1) {
                result.add(nItem);
            }
        }
        return result;
    }

    /**
     * Inserts the accepted children of a node, in tree order, starting right after the parent row.
     * Each insert gets its own notifyItemInserted. A child is accepted when it has no meta, or
     * when its meta is active and its os_target is null or "android". removeSubItems must apply
     * the same rule to remove the same count.
     */
    private void addSubItems(DataObjectRefactored toAdd, MainNavigationItem item, int index) {
        int insertCursor = index + 1;
        for (DataObjectRefactored dataObject : toAdd.getChildren()) {
            boolean active = true;
            DataObjectMetaRefactored meta = dataObject.getMeta();
            if(meta != null && !meta.isActive()) active = false;
            String url;
            url = meta != null ? meta.getUrl() : null;
            boolean matchesTarget = true;
            if(meta != null && (meta.getOs_target() != null && !meta.getOs_target().equals("android"))) {
                matchesTarget = false;
            }
            if(active && matchesTarget) {
                // Children sit one level below their parent. Their url comes from meta, so it is
                // null without meta, and the content url is passed as the last argument.
                MainNavigationItem navigationItem = new MainNavigationItem(dataObject.getContent().getText(),
                        dataObject.getType(), url, item.getLevel() + 1, dataObject.getContent().getUrl());
                // Empty strings are treated as absent for the source type and, below, the
                // template.
                if(dataObject.getMeta() != null && dataObject.getMeta().getSource_type() != null && !dataObject.getMeta().getSource_type().equals("")) {
                    navigationItem.setSourceType(dataObject.getMeta().getSource_type());
                }
                if(dataObject.getMeta() != null && dataObject.getMeta().getAccess_Groups() != null) {
                    // The item gets a new list holding the node's access groups.
                    navigationItem.setAccessGroups(new ArrayList<>(dataObject.getMeta().getAccess_Groups()));
                }
                if(dataObject.getMeta() != null && dataObject.getMeta().getTemplate() != null &&
                        !dataObject.getMeta().getTemplate().equals("")) {
                    navigationItem.setTemplate(dataObject.getMeta().getTemplate());
                }
                if(dataObject.getMeta() != null) {
                    navigationItem.setRessortFilterActivated(dataObject.getMeta().getRessortFilterActivated());
                }
                if (meta != null) {
                    String marker = meta.getMarker();
                    // Without a marker the premium flag is left as the new item has it.
                    if (marker != null) {
                        if (marker.equals("premium")) {
                            navigationItem.setPremium(true);
                        } else {
                            navigationItem.setPremium(false);
                        }
                    }
                    navigationItem.setHeaderText(meta.getHeader_text());
                }
                // Example: with the section at index 5 and three accepted children, rows 6, 7 and
                // 8 are inserted and insertCursor ends at 9.
                visibleItems.add(insertCursor, navigationItem);
                notifyItemInserted(insertCursor);
                insertCursor++;
            }
        }
        // Redraws the row that now follows the inserted block, which is index 9 in the example
        // above.
        notifyItemChanged(insertCursor);
    }

    /**
     * Removes as many rows as addSubItems inserted for this node, using the same active and
     * os_target rule. Every removal takes index+1, because the following rows move up by one each
     * time. This only works if the children are still contiguous below the row and the node's
     * children are unchanged since the section was opened. Example: children at rows 6, 7 and 8
     * under a row at 5 mean three removals at 6.
     */
    private void removeSubItems(DataObjectRefactored toRemove, int index) {
        for (int i = 0; i < toRemove.getChildren().size(); i++) {
            boolean active = true;
            DataObjectRefactored object = toRemove.getChildren().get(i);

            DataObjectMetaRefactored meta = object.getMeta();
            if(meta != null && !meta.isActive()) active = false;
            if(meta != null && meta.getOs_target() != null && !meta.getOs_target().equals("android")) active = false;
            if(active) {
                visibleItems.remove(index + 1);
                notifyItemRemoved(index + 1);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MainNavigationItem item;
        int level;
        // Item and level are read under the lock. Everything after that works on these locals and
        // on the holder.
        synchronized (visibleItemsDataLock) {
            item = visibleItems.get(position);
            level = item.getLevel();
        }
        // Section rows. getItemViewType maps item type 1 to holder type 0, which creates a
        // HeadViewHolder.
        if (item.getViewType() == 1) {
            HeadViewHolder h = (HeadViewHolder) holder;
            // Drops the icon and path of the row this holder showed before, so a late async result
            // for that row is discarded by the handler.
            h.clearIcon();
            h.headline.setText(item.getHeadline());
            //textsize einstellen
            if (level == 0) {
                h.headline.setTextSize(TypedValue.COMPLEX_UNIT_PX, h.headline.getResources().getDimension(R.dimen.navigation_first_level_size));
                h.icon.setVisibility(View.VISIBLE);
                int leftPaddingPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, h.rootLayout.getResources().getDisplayMetrics()));
                h.rootLayout.setPadding(leftPaddingPx, 0, 0, 0);
                h.rootLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h.rootLayout.getResources().getDimensionPixelSize(R.dimen.navigation_first_level_height)));
                h.divider.setVisibility(View.VISIBLE);
                if(item.getIconUrl() != null && !item.getIconUrl().equals("")) {

                    String iconPath = item.getIconUrl();
                    boolean result = true;
                    if (iconPath.startsWith("res://")) {
                        String thisMustBeFoundAmongTheDrawables = iconPath.replace("res://", "");
                        int index;
                        for (index = 0; index < Constants.strMenuIconDrawables.length; index++) {
                            if (Constants.strMenuIconDrawables[index].equals(thisMustBeFoundAmongTheDrawables)) {
                                if (expandedItems.contains(item)) {
                                    Resources resources = h.itemView.getResources();
                                    Bitmap bmp = ImageLoader.loadImageResource(resources, Constants.menuIconsDrawableChosen[index]);
                                    h.icon.setImageBitmap(bmp);
                                } else {
                                    Resources resources = h.itemView.getResources();
                                    Bitmap bmp = ImageLoader.loadImageResource(resources, Constants.menuIconsDrawable[index]);
                                    h.icon.setImageBitmap(bmp);
                                }
                                break;
                            }
                        }
                        if (index >= Constants.strMenuIconDrawables.length) result = false;
                    } else {
                        // Any other name is looked up in the media content provider by name, and
                        // the path of the first row found is loaded asynchronously. A null cursor
                        // or no rows leave the icon empty, since clearIcon ran earlier.
                        String[] projection = {"path"};

                        String selection = "name = ?";
                        String[] selectionArgs = {iconPath};


                        String localPath = "";
                        Cursor cursor = h.itemView.getContext().getContentResolver().query(ConfigContract.MediaEntry.CONTENT_URI,
                                projection,
                                selection,
                                selectionArgs,
                                null);
                        if(cursor != null) {
                            if(cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                localPath = cursor.getString(cursor.getColumnIndex("path"));
                            }
                            cursor.close();
                        }

                        if (localPath != null && !"".equals(localPath)) {
                            h.loadIcon(localPath);
                        }
                    }

                    if(!result) {
                        h.icon.setImageDrawable(null);
                    }
                } else {
                    h.icon.setImageDrawable(null);
                }
            } else {
                // Deeper sections hide icon and divider and indent by level*16+56 dp. Level 1
                // gives 72dp, level 2 gives 88dp.
                h.headline.setTextSize(TypedValue.COMPLEX_UNIT_PX, h.headline.getResources().getDimension(R.dimen.navigation_second_level_size));
                h.icon.setVisibility(View.GONE);
                h.divider.setVisibility(View.GONE);
                h.rootLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h.rootLayout.getResources().getDimensionPixelSize(R.dimen.navgation_sub_level_height)));
                int padding = level * 16 + 56;
                int leftPaddingPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, h.rootLayout.getResources().getDisplayMetrics()));
                h.rootLayout.setPadding(leftPaddingPx, 0, 0, 0);
            }
            // An expanded top-level section gets the highlight background and text colour plus the
            // selected font. Custom colours have "#" prepended before parsing. The default
            // highlight uses the alternative colour only when the target_chooser resource is true
            // and the stored user target equals "AN".
            if (level == 0) {
                if (expandedItems.size() > 0 && expandedItems.contains(visibleItems.get(position))) {
                    if(item.isHasCustomHighlightBackgroundColor()) {
                        h.rootLayout.setBackgroundColor(Color.parseColor("#" + item.getHighlightBackgroundColor()));
                    } else {
                        int highlightBackgroundColor = (h.itemView.getContext().getResources().getBoolean(R.bool.target_chooser) &&
                                UserConfigurationManager.getTarget(h.itemView.getContext()).equals("AN")) ?
                                R.color.main_navigation_item_highlight_alt :
                                R.color.main_navigation_item_highlight;
                        h.rootLayout.setBackgroundColor(ContextCompat.getColor(h.rootLayout.getContext(),
                                highlightBackgroundColor));
                    }
                    if(item.isHasCustomHighlightTextColor()) {
                        h.headline.setTextColor(Color.parseColor("#" + item.getHighlightTextColor()));
                    } else {
                        h.headline.setTextColor(ContextCompat.getColor(h.rootLayout.getContext(),
                                R.color.highlight_text_color_first_level));
                    }
                    h.headline.setTypeface(FontManager.getInstance(h.itemView.getContext()).getMenuItemSelectedFont());
                }
                else {

                    h.headline.setTypeface(FontManager.getInstance(h.itemView.getContext()).getMenuItemFont());
                    if(item.isHasCustomBackgroundColor()) {
                        h.rootLayout.setBackgroundColor(Color.parseColor("#" + item.getBackgroundColor()));
                    } else {
                        h.rootLayout.setBackgroundColor(ContextCompat.getColor(h.rootLayout.getContext(),
                                android.R.color.background_light));
                    }
                    if(item.isHasCustomTextColor()) {
                        h.headline.setTextColor(Color.parseColor("#" + item.getTextColor()));
                    } else {
                        h.headline.setTextColor(ContextCompat.getColor(h.rootLayout.getContext(),
                                R.color.textColorThree));
                    }
                    h.headline.setTypeface(FontManager.getInstance(h.itemView.getContext()).getMenuItemFont());
                }
            } else {
                // For deeper sections, being expanded changes only the text colour. The default
                // highlight follows the same target rule as above.
                if (expandedItems.size() > 0 && expandedItems.contains(visibleItems.get(position))) {
                    if(item.isHasCustomHighlightTextColor()) {
                        h.headline.setTextColor(Color.parseColor("#" + item.getHighlightTextColor()));
                    } else {
                        int selected_item_highlight = (h.itemView.getContext().getResources().getBoolean(R.bool.target_chooser) &&
                                UserConfigurationManager.getTarget(h.itemView.getContext()).equals("AN")) ?
                                R.color.main_navigation_item_highlight_alt :
                                R.color.main_navigation_item_highlight;
                        h.headline.setTextColor(ContextCompat.getColor(h.rootLayout.getContext(),
                                selected_item_highlight));
                    }
                } else {
                    if(item.isHasCustomTextColor()) {
                        h.headline.setTextColor(Color.parseColor("#" + item.getTextColor()));
                    } else {
                        h.headline.setTextColor(ContextCompat.getColor(h.rootLayout.getContext(),
                                R.color.textColorThree));
                    }
                }
                if (item.isPremium()) {
                    h.premium.setVisibility(View.VISIBLE);
                } else {
                    h.premium.setVisibility(View.GONE);
                }
            }

            if (item.isPremium()) {
                h.premium.setVisibility(View.VISIBLE);
            } else {
                h.premium.setVisibility(View.GONE);
            }
        } else if (item.getViewType() == 17) {
            SubItemViewHolder sH = ((SubItemViewHolder) holder);
            sH.clearIcon();
            // Setting the text fires the holder's TextWatcher, which cancels pending icon loads
            // and clears the path. It has to happen before loadIcon below, or the new path would
            // be wiped at once.
            sH.headline.setText(item.getHeadline());
            if (item.isPremium()) {
                sH.premium.setVisibility(View.VISIBLE);
            } else {
                sH.premium.setVisibility(View.INVISIBLE);
            }
            boolean result = true;
            if (level == 0) {
                sH.headline.setTextSize(TypedValue.COMPLEX_UNIT_PX, sH.headline.getResources().getDimension(R.dimen.navigation_first_level_size));
                sH.icon.setVisibility(View.VISIBLE);
                sH.divider.setVisibility(View.VISIBLE);
                sH.rootLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sH.rootLayout.getResources().getDimensionPixelSize(R.dimen.navigation_first_level_height)));
                if(item.getIconUrl() == null || item.getIconUrl().equals("")) {
                    sH.icon.setImageDrawable(null);
                } else {
                    String iconPath = item.getIconUrl();
                    if (iconPath.startsWith("res://")) {
                        String thisMustBeFoundAmongTheDrawables = iconPath.replace("res://", "");
                        int index;
                        for (index = 0; index < Constants.strMenuIconDrawables.length; index++) {
                            if (Constants.strMenuIconDrawables[index].equals(thisMustBeFoundAmongTheDrawables)) {
                                Bitmap bmp;
                                // Sub items choose the chosen or plain icon variant by whether
                                // they are the current selection, not by expansion.
                                if (item.equals(currentlySelected)) {
                                    bmp = ImageLoader.loadImageResource(sH.itemView.getContext().getResources(), Constants.menuIconsDrawableChosen[index]);
                                    if (bmp != null) sH.icon.setImageBitmap(bmp);
                                } else {
                                    bmp = ImageLoader.loadImageResource(sH.itemView.getContext().getResources(), Constants.menuIconsDrawable[index]);
                                    if (bmp != null) sH.icon.setImageBitmap(bmp);
                                }
                                break;
                            }
                        }
                        if (index >= Constants.strMenuIconDrawables.length) result = false;
                    } else {
                        String[] projection = {"path"};

                        String selection = "name = ?";
                        String[] selectionArgs = {iconPath};

                        String localPath = "";
                        Cursor cursor = sH.itemView.getContext().getContentResolver().query(ConfigContract.MediaEntry.CONTENT_URI,
                                projection,
                                selection,
                                selectionArgs,
                                null);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                localPath = cursor.getString(cursor.getColumnIndex("path"));
                            }
                            cursor.close();
                        }
                        if (localPath != null && !localPath.equals("")) {
                            sH.loadIcon(localPath);
                        }

                    }
                    if(!result) {
                        sH.icon.setImageDrawable(null);
                    }
                }
                int leftPaddingPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, sH.rootLayout.getResources().getDisplayMetrics()));
                sH.rootLayout.setPadding(leftPaddingPx, 0, 0, 0);
            } else {
                sH.headline.setTextSize(TypedValue.COMPLEX_UNIT_PX, sH.headline.getResources().getDimension(R.dimen.navigation_second_level_size));
                sH.icon.setVisibility(View.GONE);
                sH.divider.setVisibility(View.GONE);
                sH.rootLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sH.rootLayout.getResources().getDimensionPixelSize(R.dimen.navgation_sub_level_height)));
                int padding = level * 16 + 56;
                int leftPaddingPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, sH.rootLayout.getResources().getDisplayMetrics()));
                sH.rootLayout.setPadding(leftPaddingPx, 0, 0, 0);
            }
            if (level == 0) {
                // A top-level sub item is highlighted when it equals currentlySelected. The
                // colours follow the same custom-or-default rules as sections.
                if (visibleItems.get(position).equals(currentlySelected)) {
                    if(item.isHasCustomHighlightBackgroundColor()) {
                        sH.rootLayout.setBackgroundColor(Color.parseColor("#" + item.getHighlightBackgroundColor()));
                    } else {
                        int highlightBackgroundColor = (sH.itemView.getContext().getResources().getBoolean(R.bool.target_chooser) &&
                                UserConfigurationManager.getTarget(sH.itemView.getContext()).equals("AN")) ?
                                R.color.main_navigation_item_highlight_alt :
                                R.color.main_navigation_item_highlight;
                        sH.rootLayout.setBackgroundColor(ContextCompat.getColor(sH.rootLayout.getContext(),
                                highlightBackgroundColor));
                    }

                    if(item.isHasCustomHighlightTextColor()) {
                        sH.headline.setTextColor(Color.parseColor("#" + item.getHighlightTextColor()));
                    } else {
                        sH.headline.setTextColor(ContextCompat.getColor(sH.rootLayout.getContext(),
                                R.color.highlight_text_color_first_level));
                    }
                    sH.headline.setTypeface(FontManager.getInstance(sH.itemView.getContext()).getMenuItemSelectedFont());
                }
                else {
                    FontManager.initialize(sH.itemView.getContext());
                    sH.headline.setTypeface(FontManager.getInstance(sH.itemView.getContext()).getMenuItemFont());
                    if(item.isHasCustomBackgroundColor()) {
                        sH.rootLayout.setBackgroundColor(Color.parseColor(item.getBackgroundColor()));
                    } else {
                        sH.rootLayout.setBackgroundColor(ContextCompat.getColor(sH.rootLayout.getContext(),
                                android.R.color.background_light));
                    }
                    // Here "#" is added only when missing. A colour that fails to parse is logged,
                    // and the text keeps the colour it already had.
                    if(item.isHasCustomTextColor()) {
                        String colorText = item.getTextColor();
                        if(!colorText.startsWith("#")) colorText = "#" + colorText;
                        try {
                            sH.headline.setTextColor(Color.parseColor(colorText));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {

                        sH.headline.setTextColor(ContextCompat.getColor(sH.rootLayout.getContext(),
                                R.color.textColorThree));

                    }
                }
            } else {
                // Deeper sub items always get the light background. Only the text colour marks the
                // selected row.
                int color = android.R.color.background_light;
                if (visibleItems.get(position).equals(currentlySelected)) {
                    if(item.isHasCustomHighlightTextColor()) {
                        sH.headline.setTextColor(Color.parseColor("#" + item.getHighlightTextColor()));
                    } else {
                        int selected_item_highlight = (sH.itemView.getContext().getResources().getBoolean(R.bool.target_chooser) &&
                                UserConfigurationManager.getTarget(sH.itemView.getContext()).equals("AN")) ?
                                R.color.main_navigation_item_highlight_alt :
                                R.color.main_navigation_item_highlight;
                        sH.headline.setTextColor(ContextCompat.getColor(sH.rootLayout.getContext(),
                                selected_item_highlight));
                    }
                    sH.rootLayout.setBackgroundColor(ContextCompat.getColor(sH.rootLayout.getContext(), color));


                } else {
                    if(item.isHasCustomTextColor()) {
                        sH.headline.setTextColor(Color.parseColor("#" + item.getTextColor()));
                    } else {
                        sH.headline.setTextColor(ContextCompat.getColor(sH.rootLayout.getContext(),
                                R.color.textColorThree));
                    }

                    sH.rootLayout.setBackgroundColor(ContextCompat.getColor(sH.rootLayout.getContext(), color));

                }
                sH.headline.setTypeface(FontManager.getInstance(sH.itemView.getContext()).getMenuItemFont());
            }
            // This premium visibility is the final one and overrides the INVISIBLE or VISIBLE set
            // at the start of this branch.
            if (item.isPremium()) {
                sH.premium.setVisibility(View.VISIBLE);
            } else {
                sH.premium.setVisibility(View.GONE);
            }
        } else if(item.getViewType() == 0&& weatherActive) {
            WeatherViewHolder wh = ((WeatherViewHolder) holder);
            if(weatherData != null) {
                String minTempString = String.format(wh.minTemperatureTextView.getResources().getString(R.string.temp_format_string_celcius), weatherData.getDataObject().getChildren().get(0).getMeta().getMin_temperature());
                String weatherIconUrl = weatherData.getDataObject().getChildren().get(0).getContent().getUrl();
                if(weatherIconUrl != null && weatherIconUrl.startsWith("res://")) {
                    weatherIconUrl = weatherIconUrl.replace("res://", "");
                    int weatherIconNumber;
                    for(weatherIconNumber = 0; weatherIconNumber < Constants.weatherIconMapping.length; weatherIconNumber++) {
                        if(Constants.weatherIconMapping[weatherIconNumber].equals(weatherIconUrl)) break;
                    }
                    if(weatherIconNumber < Constants.drawableResId.length) {
                        int resId = Constants.drawableResId[weatherIconNumber];
                        Resources resources = wh.itemView.getResources();
                        Bitmap bmp = ImageLoader.loadImageResource(resources, resId);
                        wh.weatherIcon.setImageBitmap(bmp);
                    }
                } else if(weatherIconUrl != null && weatherIconUrl.startsWith("http")) {
                    imageViews.get(wh.weatherIcon.getId());
                }

                wh.minTemperatureTextView.setText(minTempString);
                String mayTempString = String.format(wh.minTemperatureTextView.getResources().getString(R.string.temp_format_string_celcius), weatherData.getDataObject().getChildren().get(0).getMeta().getMax_temperature());
                wh.maxTemperatureTextView.setText(mayTempString);
            }
        } else if(item.getViewType() == 15) {
            RefactoredSettingsViewHolder rsvh = (RefactoredSettingsViewHolder) holder;
            rsvh.captionTextView.setText(item.getHeadline());
            Resources resources = rsvh.itemView.getContext().getResources();
            Bitmap bmp = ImageLoader.loadImageResource(resources, R.drawable.menu_icon_gears);
            rsvh.icon.setImageBitmap(bmp);
            if(currentlySelected != null && currentlySelected.getViewType() == 15) {
                rsvh.captionTextView.setTextColor(ResourcesCompat.getColor(rsvh.itemView.getContext().getResources(), R.color.topaz, rsvh.itemView.getContext().getTheme()));
                rsvh.icon.setColorFilter(ContextCompat.getColor(rsvh.itemView.getContext(), R.color.topaz));
            }
        } else if(item.getViewType() == 14) {
            RegionInfoViewHolder rivh = (RegionInfoViewHolder) holder;
            Resources resources = rivh.itemView.getContext().getResources();
            Bitmap bmp = ImageLoader.loadImageResource(resources, R.drawable.menu_icon_horizontal);
            rivh.icon.setImageBitmap(bmp);
        } else if(item.getViewType() == 16) {
            SimpleIconViewHolder sivh = (SimpleIconViewHolder)holder;
            Resources resources = sivh.itemView.getContext().getResources();
            Bitmap bmp = ImageLoader.loadImageResource(resources, R.drawable.menu_icon_power);
            sivh.icon.setImageBitmap(bmp);
            sivh.captionTextView.setText(item.getHeadline());
        }
        // Region texts are read again on every bind, so a region saved through
        // RegionPickerActivity appears the next time this row is bound.
        if(holder instanceof RegionInfoViewHolder) {
            ((RegionInfoViewHolder) holder).updateData();
        }
    }



    @Override
    public int getItemCount() {
        // Size read under the lock and cached in count.
        synchronized (visibleItemsDataLock) {
            count = visibleItems.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        // Maps item view types to holder types. Weather 0 becomes 2, section 1 becomes 0, the
        // types 13–16, 33, 34 and 49 keep their number, and anything else, such as 17, becomes 1,
        // the sub-item holder.
        switch (visibleItems.get(position).getViewType()) {
            case 0:
                result = 2;
                break;
            case 1:
                result = 0;
                break;
            case 33:
                result = 33;
                break;
            case 49:
                result = 49;
                break;
            case 13:
                result = visibleItems.get(position).getViewType();
                break;
            case 14:
                result = visibleItems.get(position).getViewType();
                break;
            case 15:
                result = visibleItems.get(position).getViewType();
                break;
            case 16:
                result = visibleItems.get(position).getViewType();
                break;
            case 34:
                result = 34;
                break;
            default:
                result = 1;
                break;
        }
        return result;
    }

    /**
     * Rebuilds the whole list. Responses without a root object or children are ignored, and the
     * old list stays. Open sections are forgotten, but currentlySelected survives the rebuild.
     */
    public void setData(ResponseObject responseObject) {
        if (responseObject != null && responseObject.getDataObject() != null && responseObject.getDataObject().getChildren() != null) {
            synchronized (visibleItemsDataLock) {
                data = responseObject;
                expandedItems.clear();
                visibleItems.clear();
                // Fixed placeholder rows: item type 0 is the weather slot at position 0, and 34 is
                // the search slot at position 1.
                visibleItems.add(new MainNavigationItem("", 0, "", 0, ""));
                visibleItems.add(new MainNavigationItem("", 34, "", 0, ""));

                // Custom rows sit between search and the categories, so the first category is at
                // position 2 plus the number of custom rows.
                visibleItems.addAll(NavigationCustomConfiguration.INSTANCE.getMainNavigationCustomConfig());

                // Categories use the same filter as addSubItems: no meta, or active meta whose
                // os_target is null or "android".
                for (DataObjectRefactored categories : data.getDataObject().getChildren()) {
                    boolean active = true;
                    DataObjectMetaRefactored meta;
                    meta = categories.getMeta();
                    if(meta != null && !meta.isActive()) active = false;
                    String url;
                    url = meta != null ? meta.getUrl() : null;
                    boolean matchesTarget = true;
                    if(meta != null && (meta.getOs_target() != null && !meta.getOs_target().equals("android"))) {
                        matchesTarget = false;
                    }

                    if (active && matchesTarget) {

                        // Categories without content produce no row.
                        if (categories.getContent() != null) {
                            String iconUrl;
                            if(meta != null) {
                                // The icon prefers the meta's icon_left and falls back to the
                                // content url.
                                iconUrl = meta.getIcon_left() != null ? meta.getIcon_left() : categories.getContent().getUrl();
                            } else {
                                iconUrl = categories.getContent().getUrl();
                            }
                            MainNavigationItem item = new MainNavigationItem(categories.getContent().getText(), categories.getType(), url, 0, iconUrl);
                            if (categories.getMeta() != null) {
                                if (categories.getMeta().getSource_type() != null && !categories.getMeta().getSource_type().equals("")) {
                                    // A "separator" source type turns the row into item type 33,
                                    // which the SeparatorViewHolder shows and which swallows all
                                    // touches.
                                    if (categories.getMeta().getSource_type().equals("separator")) {
                                        item.setViewType(33);
                                    }
                                    item.setSourceType(categories.getMeta().getSource_type());
                                }
                                if (categories.getMeta().getTemplate() != null && !categories.getMeta().getTemplate().equals("")) {
                                    item.setTemplate(categories.getMeta().getTemplate());
                                }
                                if(categories.getMeta().getSet() != null && !categories.getMeta().getSet().equals("")) {
                                    item.setSet(categories.getMeta().getSet());
                                }
                                item.setRessortFilterActivated(categories.getMeta().getRessortFilterActivated());
                            }
                            if (categories.getMeta() != null) {
                                item.setHeaderText(categories.getMeta().getHeader_text());
                                item.setAccessGroups(categories.getMeta().getAccess_Groups());
                                String marker = categories.getMeta().getMarker();
                                // Unlike child rows, a category without the "premium" marker is
                                // explicitly set to not premium.
                                if (marker != null && marker.equals("premium")) {
                                    item.setPremium(true);
                                } else {
                                    item.setPremium(false);
                                }
                                String textColor = categories.getMeta().getText_color();
                                if (textColor != null && !textColor.equals("")) {
                                    item.setTextColor(textColor);
                                }
                            }
                            visibleItems.add(item);
                        }
                    }

                }

                // The version row closes the list, and onItemClicked ignores clicks on the last
                // position.
                visibleItems.add(new MainNavigationItem("", 49, "", 0, ""));

                count = visibleItems.size();

                // Weather, search and version rows make at least three entries, so a missing
                // selection always becomes position 2. With no custom rows and no categories, that
                // is the version row.
                if (count > 2 && currentlySelected == null) {
                    currentlySelected = visibleItems.get(2);
                }
                if (currentlySelected != null) {
                    // Reopens the parent sections of the kept selection in the new list.
                    // restoreState ignores top-level items.
                    highlightItem(currentlySelected);
                }

                // One full refresh covers the rebuilt list, including rows inserted while sections
                // were reopened.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // The last row is the version row and does nothing. Position 0, the weather row, falls
        // through every branch below.
        if(position == getItemCount()-1) {
            return;
        }
        if (position > 1) {
            // Any click on a normal row drops focus from the search field, which in turn hides the
            // keyboard through its focus listener.
            EditText searchEdit = (EditText) recyclerView.findViewById(R.id.search_text);
            if (searchEdit != null) {
                searchEdit.clearFocus();
            }
            // Tracks the clicked row's position, which can shift when a section above it closes.
            int positionCopy = position;
            MainNavigationItem item = visibleItems.get(position);
            if (item.getViewType() == 1) { //headview
                if (expandedItems.contains(item)) {
                    TrackingManager.getInstance().trackEvent(v.getContext(), "menu_navitem_close", AppHelper.createAnalyticsMap("","",""));
                    collapseHeadView(item);
                } else {

                    // Before a section opens, the first open section at the same level is closed.
                    // Through clicks this keeps at most one open section per level.
                    MainNavigationItem opened = findItemToCollapse(position);
                    if (opened != null) {
                        TrackingManager.getInstance().trackEvent(v.getContext(), "menu_navitem_close", AppHelper.createAnalyticsMap("","",""));
                        collapseHeadView(opened);
                        notifyItemChanged(visibleItems.indexOf(opened));
                    }
                    TrackingManager.getInstance().trackEvent(v.getContext(), "menu_navitem_expand",AppHelper.createAnalyticsMap("","",""));
                    expandHeadView(item);

                }
            } else {
                TrackingManager.getInstance().trackEventNew(v.getContext(), "menu", "click_navitem", "open_page", 0);
                // Opening a page also closes an open section at the page's level. The page's
                // position is then looked up again, since rows above it may have gone. Example: a
                // page at 10 below a section at 3 with four children ends up at 6.
                MainNavigationItem opened = findItemToCollapse(position);

                if (opened != null) {
                    TrackingManager.getInstance().trackEvent(v.getContext(), "menu_navitem_close", AppHelper.createAnalyticsMap("","",""));
                    collapseHeadView(opened);
                    positionCopy = visibleItems.indexOf(item);
                }
                // The listener gets the item before the highlight moves.
                if (listener != null) listener.onClick(item);
                // The highlight moves only if something was already selected, and not when the new
                // item's source type equals Constants.NAVIGATION_ITEM_TYPES[7]. Both the new and
                // the old row are redrawn.
                if (currentlySelected != null) {
                    int index = visibleItems.indexOf(currentlySelected);
                    if(positionCopy < visibleItems.size()) {
                        MainNavigationItem newItem = visibleItems.get(positionCopy);
                        if(newItem.getSourceType() == null || !newItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[7])) {
                            currentlySelected = visibleItems.get(positionCopy);
                            notifyItemChanged(positionCopy);
                            notifyItemChanged(index);
                        }
                    }
                }

            }
        } else if(position == 1) {
            TrackingManager.getInstance().trackEvent(v.getContext(), "search_click_textfield", AppHelper.createAnalyticsMap("","",""));
        }
    }


    /**
     * Returns the first open item whose level equals the level of the row at the given index, or
     * null if there is none.
     */
    private MainNavigationItem findItemToCollapse(int index) {
        MainNavigationItem toCollapse = null;
        int currentLevel = visibleItems.get(index).getLevel();
        for (MainNavigationItem item : expandedItems) {
            if (item.getLevel() == currentLevel) {
                toCollapse = item;
                break;
            }
        }
        return toCollapse;
    }

    public void setOnClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public void removeOnClickListener() {
        this.listener = null;
    }

    /**
     * Responses without a root object are ignored. Otherwise the weather row at position 0 is
     * redrawn with the new data.
     */
    public void setWeatherData(ResponseObject weatherData) {
        if(weatherData != null && weatherData.getDataObject() != null) {
            this.weatherData = weatherData;
            notifyItemChanged(0);
        }
    }

    /**
     * Runs only while a listener is set. It closes the selected item's section, makes the search
     * row the selection, and hands the listener the query URL-encoded as UTF-8, so "a b" arrives
     * as "a+b". UTF-8 always exists in Java, so the catch only satisfies the checked exception.
     */
    private void beginSearch(String query) {
        if (listener != null) {
            collapseHeadView(currentlySelected);
            currentlySelected = visibleItems.get(1);

            try {
                query = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {}
            listener.onSearch(query);
        }
    }

    /**
     * Placeholder holder with no views of its own, used for disabled slots and unknown types.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Filled once at creation from stored user properties. The username is coloured topaz through
     * a span over its full length. The name is first name, a space and last name, so two missing
     * values still show a single space.
     */
    private static class LoginInfoViewHolder extends RecyclerView.ViewHolder {

        private TextView usernameTextView;
        private TextView clearNameTextView;

        public LoginInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            usernameTextView = (TextView) itemView.findViewById(R.id.username_text);
            SpannableString s = new SpannableString(UserConfigurationManager.getProperty(itemView.getContext(), "username_set", ""));
            s.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(itemView.getResources(),
                    R.color.topaz,
                    itemView.getContext().getTheme())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameTextView.setText(s);

            clearNameTextView = (TextView) itemView.findViewById(R.id.name_text);
            clearNameTextView.setText(UserConfigurationManager.getProperty(itemView.getContext(), "first_name", "")+" "+UserConfigurationManager.getProperty(itemView.getContext(), "last_name", ""));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            usernameTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getNavigationTextFont());
            clearNameTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getNavigationHeadlineFont());
        }
    }

    /**
     * Caption and icon for the row bound with the power icon. The fixed caption set here is
     * replaced by the item headline on bind.
     */
    private static class SimpleIconViewHolder extends RecyclerView.ViewHolder {

        private String localIconPath = null;
        private TextView captionTextView;
        private ImageView icon;

        public SimpleIconViewHolder(@NonNull View itemView) {
            super(itemView);
            captionTextView = (TextView) itemView.findViewById(R.id.simple_icon_caption);
            captionTextView.setText("Abmelden");
            icon = (ImageView) itemView.findViewById(R.id.simple_icon_icon);
            captionTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getNavigationHeadlineFont());
            icon.setId(ViewIdGenerator.generateViewId());
        }

        public void clearIcon() {
        }
    }

    /**
     * Settings row. The caption is set once here, and bind supplies the gears icon and the topaz
     * highlight.
     */
    private static class RefactoredSettingsViewHolder extends RecyclerView.ViewHolder {

        private String localIconPath = null;
        private TextView captionTextView;
        private ImageView icon;

        public RefactoredSettingsViewHolder(@NonNull View itemView) {
            super(itemView);
            captionTextView = (TextView) itemView.findViewById(R.id.refactored_settings_caption);
            captionTextView.setText("Einstellungen");
            icon = (ImageView) itemView.findViewById(R.id.refactored_settings_icon);
            captionTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getNavigationHeadlineFont());
            icon.setId(ViewIdGenerator.generateViewId());
        }

        public void clearIcon() {
        }
    }

    /**
     * Region row. Tapping it opens RegionPickerActivity. Its texts come from the stored
     * "user_selected_region" and are empty when nothing is stored or the value is not RegionData.
     */
    private static class RegionInfoViewHolder extends RecyclerView.ViewHolder {

        private String localIconPath = null;
        private TextView captionTextView;
        private TextView headlineTextView;
        private TextView subheadlineTextView;
        private ImageView icon;

        public RegionInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            captionTextView = (TextView) itemView.findViewById(R.id.region_info_caption);
            headlineTextView = (TextView) itemView.findViewById(R.id.region_info_headline);
            subheadlineTextView = (TextView) itemView.findViewById(R.id.region_info_subheadline);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(itemView.getContext(), RegionPickerActivity.class);
                    itemView.getContext().startActivity(i);
                }
            });
            captionTextView.setText("Verfügbare Ausgaben");
            icon = (ImageView) itemView.findViewById(R.id.region_info_icon);
            captionTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getNavigationHeadlineFont());
            Serializable regionData = UserConfigurationManager.getPropertySerializable(itemView.getContext(), "user_selected_region");
            String headline = "";
            String subheadline = "";
            if(regionData instanceof RegionData) {
                RegionData r = (RegionData) regionData;
                headline = r.getRegionLabel();
                subheadline = r.getRegionSubLabel();
            }
            headlineTextView.setText(headline);
            subheadlineTextView.setText(subheadline);
            headlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getNavigationHeadlineFont());
            subheadlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getNavigationTextFont());
            icon.setId(ViewIdGenerator.generateViewId());
        }

        /**
         * Repeats the constructor's read so the row can follow a region changed after it was
         * created.
         */
        public void updateData() {
            Serializable regionData = UserConfigurationManager.getPropertySerializable(itemView.getContext(), "user_selected_region");
            String headline = "";
            String subheadline = "";
            if(regionData instanceof RegionData) {
                RegionData r = (RegionData) regionData;
                headline = r.getRegionLabel();
                subheadline = r.getRegionSubLabel();
            }
            headlineTextView.setText(headline);
            subheadlineTextView.setText(subheadline);
        }

        public void clearIcon() {
        }
    }

    /**
     * Handles the completion message of an async icon load for a section row. The holder is held
     * weakly, so a pending load does not keep it alive. The bitmap is taken from ImageLoader's
     * cache by the path in the message, not from the message itself.
     */
    static class LoadBitmapHeadItemHandler extends Handler {

        private WeakReference<HeadViewHolder> parent;

        /**
         * The no-argument Handler constructor binds to the looper of the calling thread. loadIcon
         * creates it while binding, so messages are handled on that thread.
         */
        LoadBitmapHeadItemHandler(HeadViewHolder parent) {
            this.parent = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle rec = msg.getData();
            if(rec != null) {
                // A missing key gives an empty path. That never equals a holder's path, since bind
                // only loads non-empty paths.
                String localPath = rec.getString("localpath", "");
                HeadViewHolder h = parent.get();
                Bitmap bmp = ImageLoader.getCachedBitmap(localPath);
                // The row may have been rebound to another icon while the file was decoded.
                if(h != null && bmp != null && localPath.equals(h.localIconPath)) {
                    h.icon.setImageBitmap(bmp);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Same scheme for sub-item rows. Their holder also clears its path whenever the headline text
     * changes, so a rebind discards late results as well.
     */
    static class LoadBitmapSubItemHandler extends Handler {

        private WeakReference<SubItemViewHolder> parent;

        LoadBitmapSubItemHandler(SubItemViewHolder parent) {
            this.parent = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle rec = msg.getData();
            if(rec != null) {
                String localPath = rec.getString("localpath", "");
                SubItemViewHolder h = parent.get();
                Bitmap bmp = ImageLoader.getCachedBitmap(localPath);
                // The row may have been rebound to another icon while the file was decoded.
                if(h != null && bmp != null && localPath.equals(h.localIconPath)) {
                    h.icon.setImageBitmap(bmp);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * App name and versionName are read once at creation and put into version_info_string with the
     * German locale. When the package info is not found, the version stays empty.
     */
    private class VersionViewHolder extends RecyclerView.ViewHolder {

        public TextView versionInfoTextView;

        public VersionViewHolder(View itemView) {
            super(itemView);
            versionInfoTextView = (TextView) itemView.findViewById(R.id.version_info_text_view);
            String name = itemView.getContext().getString(R.string.app_name);
            String version = "";
            PackageManager manager = itemView.getContext().getPackageManager();
            if(manager != null) {
                try {
                    version = manager.getPackageInfo(itemView.getContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException ignored) {}
            }
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.white));
            versionInfoTextView.setText(String.format(Locale.GERMAN, itemView.getContext().getString(R.string.version_info_string), name, version));
        }
    }

    /**
     * Search row. The IME search action and a tap on the end icon both run beginSearch on the
     * adapter, then clear the text, hide the keyboard and drop focus. The adapter is held weakly.
     */
    private class SearchViewHolder extends RecyclerView.ViewHolder {

        private EditText searchEditText;
        private WeakReference<MainNavigationAdapter> parent;

        private SearchViewHolder(View itemView, MainNavigationAdapter parent) {
            super(itemView);
            this.parent = new WeakReference<>(parent);
            searchEditText = (EditText) itemView.findViewById(R.id.search_text);
            searchEditText.setTypeface(FontManager.getInstance(itemView.getContext()).getSearchHintFont());
            // Pointing the next-down focus at the field itself keeps focus in the field on down
            // navigation.
            searchEditText.setNextFocusDownId(searchEditText.getId());
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        SearchViewHolder.this.parent.get().beginSearch(v.getText().toString());

                        InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

                        searchEditText.setText("");
                        searchEditText.clearFocus();
                    }
                    // Returning false leaves the editor action unconsumed, even after a search.
                    return false;
                }
            });
            // Gaining focus switches the end icon to the white variant. Losing it restores the
            // normal icon, tracks "search_cancel" and, while a listener is set, closes the
            // keyboard.
            searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int drawableEnd;
                    if (hasFocus) {
                        drawableEnd = R.drawable.ic_search_white;
                    } else {
                        TrackingManager.getInstance().trackEvent(v.getContext(), "search_cancel", AppHelper.createAnalyticsMap("","",""));
                        drawableEnd = R.drawable.ic_search;
                        if (listener != null) {
                            listener.closeKeyboard();

                            InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                        }
                    }
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableEnd, 0);
                }
            });

            searchEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        //Tipp auf das Such-Icon am rechten Rand löst die Suche aus
                        if (event.getRawX() >= (searchEditText.getRight() - searchEditText.getCompoundDrawables()[2].getBounds().width())) {
                            TrackingManager.getInstance().trackEventNew(v.getContext(), "search", "perform_search", searchEditText.getText().toString(), 0);

                            SearchViewHolder.this.parent.get().beginSearch(searchEditText.getText().toString());

                            searchEditText.setText("");

                            InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

                            searchEditText.clearFocus();

                            // Consuming the ACTION_UP keeps the field from handling the tap on the
                            // icon as well.
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Separator row. Its touch listener consumes every touch, so the row never reacts to touch.
     */
    private class SeparatorViewHolder extends RecyclerView.ViewHolder {

        public SeparatorViewHolder(View itemView) {
            super(itemView);
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

        }
    }

    private class WeatherViewHolder extends RecyclerView.ViewHolder {

        private TextView minTemperatureTextView;
        private TextView maxTemperatureTextView;
        private ImageView weatherIcon;

        private WeatherViewHolder(View itemView) {
            super(itemView);
            // A root view that is GONE also loses its padding.
            if(itemView.getVisibility() == View.GONE) {
                itemView.setPadding(0,0,0,0);
            }
            minTemperatureTextView = (TextView) itemView.findViewById(R.id.min_temperature);
            maxTemperatureTextView = (TextView) itemView.findViewById(R.id.max_temperature);
            minTemperatureTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getWeatherValueFont());
            maxTemperatureTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getWeatherValueFont());

            TextView minTemperatureCaptionTextView = (TextView) itemView.findViewById(R.id.temp_min_text_view);
            TextView maxTemperatureCaptionTextView = (TextView) itemView.findViewById(R.id.temp_max_text_view);
            minTemperatureCaptionTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getWeatherOverlineFont());
            maxTemperatureCaptionTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getWeatherOverlineFont());

            weatherIcon = (ImageView) itemView.findViewById(R.id.weather_icon);
        }
    }

    /**
     * Section row views plus the path of the icon this row currently wants, which the async
     * handler checks before showing a bitmap.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder {

        private String localIconPath = null;

        private View rootLayout;
        public TextView headline;
        private ImageView icon;
        public ImageView premium;
        private View divider;

        private HeadViewHolder(final View itemView) {
            super(itemView);
            rootLayout = itemView;
            headline = (TextView) itemView.findViewById(R.id.navigation_item_description);
            icon = (ImageView) itemView.findViewById(R.id.navigation_item_icon);
            premium = (ImageView) itemView.findViewById(R.id.navigation_item_premium);
            divider = itemView.findViewById(R.id.divider);
            premium.setImageResource(R.drawable.premium);
            // Each icon gets its own generated id, because ImageLoader tasks are cancelled by view
            // id.
            icon.setId(ViewIdGenerator.generateViewId());
        }

        /**
         * Records the wanted path first so the handler can reject stale results. A cached bitmap
         * is shown at once. Otherwise any pending task for this icon is cancelled, the image is
         * cleared, and a load from the local path is started that reports to a new
         * LoadBitmapHeadItemHandler.
         */
        public void loadIcon(final String localIconPath) {
            this.localIconPath = localIconPath;
            if(headline.getText() != null) {
                Bitmap bmp = ImageLoader.getCachedBitmap(localIconPath);
                ImageLoader.cancelTaskByViewId(icon.getId());

                icon.setImageBitmap(null);
                if(bmp == null) {
                    ImageLoader.cancelTaskByViewId(icon.getId());
                    ImageLoader.loadBitmapFromLocalPath(localIconPath, localIconPath, icon.getId(), new LoadBitmapHeadItemHandler(this));
                } else {
                    icon.setImageBitmap(bmp);
                }
            }
        }
        /**
         * Clearing the path as well makes a load still in flight miss the handler's path check.
         */
        public void clearIcon() {
            icon.setImageBitmap(null);
            localIconPath = null;
        }
    }

    /**
     * Caption-only holder with the navigation headline font. setText replaces the caption.
     */
    public static class SimpleHeadItemViewHolder extends RecyclerView.ViewHolder {

        public TextView theCaptionTextView;

        public SimpleHeadItemViewHolder(@NonNull View itemView) {
            super(itemView);
            theCaptionTextView = itemView.findViewById(R.id.navigation_item_description);
            theCaptionTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getNavigationHeadlineFont());
        }

        public void setText(String contentText) {
            theCaptionTextView.setText(contentText);
        }
    }

    /**
     * Sub-item row views and the icon path it wants. They are loaded the same way as section rows,
     * with LoadBitmapSubItemHandler as the receiver.
     */
    private class SubItemViewHolder extends RecyclerView.ViewHolder {

        private String localIconPath = null;

        private View rootLayout;
        public TextView headline;
        public ImageView premium;
        private ImageView icon;
        private View divider;

        private SubItemViewHolder(View itemView) {
            super(itemView);
            this.rootLayout = itemView;
            headline = (TextView) itemView.findViewById(R.id.navigation_item_description);
            FontManager.initialize(itemView.getContext().getApplicationContext());
            headline.setTypeface(FontManager.getInstance(itemView.getContext()).getMenuItemFont());
            premium = (ImageView) itemView.findViewById(R.id.navigation_item_premium);
            premium.setImageResource(R.drawable.premium);
            icon = (ImageView) itemView.findViewById(R.id.navigation_item_icon);
            divider = itemView.findViewById(R.id.divider);
            icon.setId(ViewIdGenerator.generateViewId());

            // Each setText on the headline cancels this icon's pending load and clears the path.
            // Bind therefore sets the text before it calls loadIcon.
            headline.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    ImageLoader.cancelTaskByViewId(icon.getId());
                    localIconPath = null;
                }
            });
        }

        /**
         * Same steps as the section row's loadIcon. The path recorded here is what
         * LoadBitmapSubItemHandler compares against.
         */
        public void loadIcon(final String localIconPath) {
            this.localIconPath = localIconPath;
            if(headline.getText() != null) {
                Bitmap bmp = ImageLoader.getCachedBitmap(localIconPath);
                ImageLoader.cancelTaskByViewId(icon.getId());
                icon.setImageBitmap(null);
                if(bmp == null) {
                    ImageLoader.cancelTaskByViewId(icon.getId());
                    ImageLoader.loadBitmapFromLocalPath(localIconPath, localIconPath, icon.getId(), new LoadBitmapSubItemHandler(this));
                } else {
                    icon.setImageBitmap(bmp);
                }
            }
        }
        public void clearIcon() {
        }
    }
}
