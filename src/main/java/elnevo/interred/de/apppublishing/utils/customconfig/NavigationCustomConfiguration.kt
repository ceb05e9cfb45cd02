package elnevo.interred.de.apppublishing.utils.customconfig

import elnevo.interred.de.apppublishing.adapter.MainNavigationItem

/**
 * Extra drawer rows of this edition, shown above the server's sections (login info 13,
 * region info 14, settings 15, logout 16). This edition adds none.
 */
object NavigationCustomConfiguration {

    val mainNavigationCustomConfig: Collection<MainNavigationItem> = ArrayList()
}
