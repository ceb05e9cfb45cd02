/*
 * Collects blacklisted version strings without duplicates; getVersions returns the live list, so
 * changes to it affect this object.
 */
package elnevo.interred.de.apppublishing.data;

import java.util.ArrayList;

public class VersionBlacklistRefactored extends BaseVersionBlacklistRefactored {
    private ArrayList<String> versions = new ArrayList<>();

    public void addVersion(String version){
        if(!this.versions.contains(version)){
            this.versions.add(version);
        }
    }

    public ArrayList<String> getVersions() {
        return versions;
    }
}
