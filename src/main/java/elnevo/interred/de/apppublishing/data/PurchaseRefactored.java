/*
 * Adds a list of access group strings to the base purchase data; duplicates are kept, and the
 * getter returns the live list.
 */
package elnevo.interred.de.apppublishing.data;

import java.util.ArrayList;

public class PurchaseRefactored extends BasePurchaseRefactored {

    private ArrayList<String> accessGroups = new ArrayList<>();

    public ArrayList<String> getAccessGroups() {
        return accessGroups;
    }

    public void addAccessGroup(String accessGroup) {
        this.accessGroups.add(accessGroup);
    }
}
