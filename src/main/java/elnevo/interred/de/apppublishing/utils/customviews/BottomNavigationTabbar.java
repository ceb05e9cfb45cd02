/*
 * setupMenuItems rebuilds the menu from data objects. It skips inactive entries and entries for
 * another OS, keeps at most five, and stores each kept one as a MainNavigationItem.
 * handleMenuItemClick and getNavigationItemByIndex map a menu item back through its id. Plain
 * titles are kept apart so showBadge can add or drop the count without stacking suffixes. Icons
 * arrive later through setIconForMenuItem, tagged with an iteration number so that loads from an
 * earlier setup are ignored.
 */
package elnevo.interred.de.apppublishing.utils.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import elnevo.interred.de.apppublishing.adapter.MainNavigationItem;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.ImageLoader;

/**
 * The tab bar at the bottom of the main screen: one menu item a navigation entry of the "tabbar"
 * group, the item id being its index. The downloads tab counts finished downloads in its title.
 * It shows once it has items.
 */
public class BottomNavigationTabbar extends BottomNavigationView {

    /**
     * Counts kept entries, not input entries; skipped entries use no slot.
     */
    private static final int MAX_ITEMS = 5;

    private final ArrayList<MainNavigationItem> navigationItems = new ArrayList<>();

    /**
     * Titles without the badge suffix, in the same order as navigationItems; a null title is
     * stored as empty.
     */
    private final ArrayList<String> titles = new ArrayList<>();

    /**
     * setupMenuItems does not reset this, so a rebuilt menu still shows the current count.
     */
    private int badgeCount = 0;

    /**
     * The setup the icons belong to; icons of an older setup are dropped.
     */
    private short iconIteration = -1;

    /**
     * Unselected icons by menu index. Together with selectedIcons, this lets a tab's second icon
     * load add to the first instead of replacing it.
     */
    private final SparseArray<Drawable> icons = new SparseArray<>();

    private final SparseArray<Drawable> selectedIcons = new SparseArray<>();

    public BottomNavigationTabbar(Context context) {
        super(context);
    }

    public BottomNavigationTabbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationTabbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupMenuItems(@NonNull ArrayList<DataObjectRefactored> items) {
        Menu menu = getMenu();
        // The menu, items and titles are cleared together, so indexes in all three keep matching.
        menu.clear();
        navigationItems.clear();
        titles.clear();
        for (DataObjectRefactored object : items) {
            if (navigationItems.size() == MAX_ITEMS) {
                break;
            }
            DataObjectMetaRefactored meta = object.getMeta();
            // An entry without meta is kept. An entry with meta is skipped when inactive or when
            // os_target names anything other than "android"; a null os_target counts for every OS.
            if (meta != null && (!meta.isActive() || (meta.getOs_target() != null && !meta.getOs_target().equals("android")))) {
                continue;
            }
            // A null content gives an empty title and no icon name.
            String title = object.getContent() != null ? object.getContent().getText() : "";
            String url = meta != null && meta.getUrl() != null ? meta.getUrl() : "";
            String icon = object.getContent() != null ? object.getContent().getUrl() : null;
            MainNavigationItem item = new MainNavigationItem(title, object.getType(), url, 0, icon);
            if (meta != null) {
                if (meta.getSource_type() != null && !meta.getSource_type().equals("")) {
                    item.setSourceType(meta.getSource_type());
                }
                if (meta.getAccess_Groups() != null) {
                    item.setAccessGroups(new ArrayList<>(meta.getAccess_Groups()));
                }
                if (meta.getTemplate() != null && !meta.getTemplate().equals("")) {
                    item.setTemplate(meta.getTemplate());
                }
                if (meta.getSet() != null && !meta.getSet().equals("")) {
                    item.setSet(meta.getSet());
                }
                item.setRessortFilterActivated(meta.getRessortFilterActivated());
                item.setPremium("premium".equals(meta.getMarker()));
                if (meta.getHeader_text() != null) {
                    item.setHeaderText(meta.getHeader_text());
                }
            }
            // The menu item's id and order are both its list index. For example, the third kept
            // entry gets id 2, which handleMenuItemClick maps back to that entry.
            int index = navigationItems.size();
            navigationItems.add(item);
            titles.add(title == null ? "" : title);
            menu.add(Menu.NONE, index, index, title);
        }
        // A new menu starts with no tab checked. The badge is applied again because the new titles
        // lack it.
        deselectMenuItems();
        showBadge();
        setVisibility(menu.size() > 0 ? VISIBLE : GONE);
    }

    @Nullable
    public MainNavigationItem getFirstMainNavigationItem() {
        return getNavigationItemByIndex(0);
    }

    @Nullable
    public MainNavigationItem getNavigationItemByIndex(int index) {
        if (index >= 0 && index < navigationItems.size()) {
            return navigationItems.get(index);
        }
        return null;
    }

    /**
     * Marks the item as the chosen tab and gives its navigation entry.
     */
    @Nullable
    public MainNavigationItem handleMenuItemClick(@NonNull MenuItem item) {
        // Makes the group exclusive, so checking this item unchecks the others.
        getMenu().setGroupCheckable(Menu.NONE, true, true);
        item.setChecked(true);
        // The id is the index into navigationItems; an id outside the list gives null.
        return getNavigationItemByIndex(item.getItemId());
    }

    public void deselectMenuItems() {
        Menu menu = getMenu();
        // In an exclusive group, setChecked selects the item whatever the argument. Exclusivity is
        // therefore off while unchecking and switched back on afterwards for later taps.
        menu.setGroupCheckable(Menu.NONE, true, false);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setChecked(false);
        }
        menu.setGroupCheckable(Menu.NONE, true, true);
    }

    public void incrementBadgeCount() {
        badgeCount++;
        showBadge();
    }

    public void resetBadgeCount() {
        badgeCount = 0;
        showBadge();
    }

    /**
     * Sets the icon of a tab from the bitmap the loader cached under the icon's name; a "_selected"
     * icon is shown while the tab is chosen.
     */
    public void setIconForMenuItem(int index, @Nullable String iconName, short iteration) {
        // Drops a call from an older setup or one without an icon name. iconIteration starts at
        // -1, so the first call with iteration 0 or more is accepted.
        if (iteration < iconIteration || iconName == null) {
            return;
        }
        // A newer setup discards icons from the previous menu, whose indexes may now belong to
        // other tabs.
        if (iteration > iconIteration) {
            icons.clear();
            selectedIcons.clear();
        }
        iconIteration = iteration;
        MenuItem item = getMenu().findItem(index);
        // A bitmap not yet in the loader's cache leaves the tab unchanged, although the iteration
        // above is already recorded.
        Bitmap bitmap = ImageLoader.getCachedBitmap(iconName);
        if (item == null || bitmap == null) {
            return;
        }
        (iconName.endsWith("_selected") ? selectedIcons : icons).put(index, new BitmapDrawable(getResources(), bitmap));
        // The state list is rebuilt from both arrays each time, so a tab whose normal icon loads
        // before its selected icon ends up with both. The checked state is added first because a
        // StateListDrawable uses the first matching state, and WILD_CARD matches every state.
        StateListDrawable states = new StateListDrawable();
        if (selectedIcons.get(index) != null) {
            states.addState(new int[]{android.R.attr.state_checked}, selectedIcons.get(index));
        }
        if (icons.get(index) != null) {
            states.addState(StateSet.WILD_CARD, icons.get(index));
        }
        item.setIcon(states);
    }

    private void showBadge() {
        // Only tabs whose source type starts with "epaper_downloads" get the count. For example,
        // title "Downloads" with badgeCount 3 shows "Downloads (3)", and a count of 0 restores the
        // plain title.
        for (int i = 0; i < navigationItems.size(); i++) {
            String sourceType = navigationItems.get(i).getSourceType();
            MenuItem item = getMenu().findItem(i);
            if (item != null && sourceType != null && sourceType.startsWith("epaper_downloads")) {
                item.setTitle(badgeCount > 0 ? titles.get(i) + " (" + badgeCount + ")" : titles.get(i));
            }
        }
    }
}
