/*
 * Collects distinct version strings in insertion order on top of BaseVersionBlacklist. getVersions
 * returns the live list, so additions made through it skip the duplicate check.
 */
package elnevo.interred.de.apppublishing.data.old;

import java.util.ArrayList;

public class VersionBlacklist extends BaseVersionBlacklist{

    private ArrayList<String> versions;

    public VersionBlacklist(){
        super();
        versions = new ArrayList<>();
    }

    public void addVersion(String version){
        if(!versions.contains(version)){
            versions.add(version);
        }
    }

    public ArrayList<String> getVersions(){
        return versions;
    }
}
