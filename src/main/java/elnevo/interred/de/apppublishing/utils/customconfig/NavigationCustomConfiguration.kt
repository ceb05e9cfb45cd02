package elnevo.interred.de.apppublishing.utils.customconfig

import elnevo.interred.de.apppublishing.Constants
import elnevo.interred.de.apppublishing.adapter.MainNavigationItem

/**
 * Extra drawer rows of this edition, shown above the server's sections: login info, region info,
 * settings and logout, each with the headline its row shows.
 */
object NavigationCustomConfiguration {

    /**
     * Rows appear in this order. The account row has an empty headline, and every row has an empty
     * url and icon.
     */
    val mainNavigationCustomConfig: Collection<MainNavigationItem> = arrayListOf(
            MainNavigationItem("", Constants.MAIN_NAVIGATION_TYPE_ACCOUNT_INFO, "", 0, ""),
            MainNavigationItem("Verfügbare Ausgaben", Constants.MAIN_NAVIGATION_TYPE_REGION_INFO, "", 0, ""),
            MainNavigationItem("Einstellungen", Constants.MAIN_NAVIGATION_TYPE_SETTINGS_REFACTORED, "", 0, ""),
            MainNavigationItem("Abmelden", Constants.MAIN_NAVIGATION_TYPE_LOGOUT, "", 0, ""))
}
