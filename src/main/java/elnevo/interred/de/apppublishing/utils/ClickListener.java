/*
 * Callback for navigation item clicks, keyboard dismissal and submitted search text.
 */
package elnevo.interred.de.apppublishing.utils;

import elnevo.interred.de.apppublishing.adapter.MainNavigationItem;

public interface ClickListener {
    void onClick(MainNavigationItem item);
    void closeKeyboard();

    void onSearch(String searchString);
}
