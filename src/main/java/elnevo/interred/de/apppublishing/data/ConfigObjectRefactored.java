/*
 * Collects the parsed app configuration: URL properties, extra data source URLs, grid and ressort
 * maps, region names and mappings, access groups, purchases, ads and blacklisted versions. Parsing
 * code fills it through the add methods and setters, and readers get the stored collections
 * themselves rather than copies, so changes made by a reader show up for every other reader. The
 * grid and ressort getters create an empty collection when the field is null, so they never return
 * null. This also applies after a setter was passed null.
 */
package elnevo.interred.de.apppublishing.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ConfigObjectRefactored extends BaseConfigRefactored{

    /**
     * Keyed URL strings; getUrlProperty returns null for a key that was never added, and adding a
     * key again replaces its value.
     */
    private HashMap<String, String> urls = new HashMap<>();
    /**
     * Created on the first add or lookup; until then no key has a URL.
     */
    private HashMap<String, String> additionalDataSources;

    public void setGridSetHashMap(HashMap<String, Object> gridSetHashMap) {
        this.gridSetHashMap = gridSetHashMap;
    }

    /**
     * Returns the map passed to the setter, or a new empty map that is kept for later calls. The
     * same pattern is used by the ressort, grid layout and grid definition getters.
     */
    public HashMap<String, Object> getGridSetHashMap() {
        if(gridSetHashMap == null){
            gridSetHashMap = new HashMap<>();
        }

        return gridSetHashMap;
    }

    private HashMap<String, Object> gridSetHashMap;

    public void setRessortArrayList(ArrayList<HashMap<String, Object>> ressortArrayList) {
        this.ressortArrayList = ressortArrayList;
    }

    public ArrayList<HashMap<String, Object>> getRessortArrayList() {

        if(ressortArrayList == null){
            ressortArrayList = new ArrayList<>();
        }

        return ressortArrayList;
    }

    private ArrayList<HashMap<String, Object>> ressortArrayList;

    public void setGridLayoutHashMap(HashMap<String, Object> gridLayoutHashMap) {
        this.gridLayoutHashMap = gridLayoutHashMap;
    }

    public HashMap<String, Object> getGridLayoutHashMap() {
        if(gridLayoutHashMap == null){
            gridLayoutHashMap = new HashMap<>();
        }

        return gridLayoutHashMap;
    }

    private HashMap<String, Object> gridLayoutHashMap;
    /**
     * Access group ids as plain strings, kept apart from the accessGroups objects below;
     * duplicates are allowed.
     */
    private ArrayList<String> access_groups = new ArrayList<>();
    private ArrayList<String> region_names = new ArrayList<>();
    private ArrayList<AdRefactored> adConfig = new ArrayList<>();

    public void setGridDefinitionHashMap(HashMap<String, Object> gridDefinitionHashMap) {
        this.gridDefinitionHashMap = gridDefinitionHashMap;
    }

    public HashMap<String, Object> getGridDefinitionHashMap() {

        if(gridDefinitionHashMap == null){
            gridDefinitionHashMap = new HashMap<>();
        }

        return gridDefinitionHashMap;
    }

    private HashMap<String, Object> gridDefinitionHashMap;

    /**
     * A LinkedHashMap keeps region keys in insertion order, so iterating getRegion_mapping lists
     * regions as they were added even though the getter's type is HashMap. Re-adding a key updates
     * its name but keeps its first position.
     */
    private LinkedHashMap<String, String> region_mapping = new LinkedHashMap<>();
    private ArrayList<VersionBlacklistRefactored> blacklistedVersions = new ArrayList<>();
    /**
     * addAccessGroup does not check for duplicates. Because AccessGroupRefactored equals compares
     * ids, contains or indexOf on this list matches any group with the same id.
     */
    private ArrayList<AccessGroupRefactored> accessGroups = new ArrayList<>();
    private ArrayList<PurchaseRefactored> purchases = new ArrayList<>();

    public ArrayList<PurchaseRefactored> getPurchases() {
        return purchases;
    }

    public void addPurchase(PurchaseRefactored purchase){
        this.purchases.add(purchase);
    }

    public ArrayList<AccessGroupRefactored> getAccessGroups() {
        return accessGroups;
    }

    public void addAccessGroup(AccessGroupRefactored group){
        this.accessGroups.add(group);
    }

    public HashMap<String, String> getRegion_mapping() {
        return region_mapping;
    }

    public void addBlacklist(VersionBlacklistRefactored blacklist){
        if(blacklistedVersions == null){
            blacklistedVersions = new ArrayList<>();
        }

        blacklistedVersions.add(blacklist);
    }

    public ArrayList<VersionBlacklistRefactored> getBlacklistedVersions() {
        return blacklistedVersions;
    }

    public void addRegionMapping(String key, String name){
        this.region_mapping.put(key, name);
    }

    public void addUrlProperty(String member, String data){
        this.urls.put(member, data);
    }

    public String getUrlProperty(String member) {
        return this.urls.get(member);
    }

    public ArrayList<String> getRegion_names() {
        return region_names;
    }

    public void addRegion_names(String region_name) {
        this.region_names.add(region_name);
    }


    public ArrayList<String> getAccess_groups() {
        return access_groups;
    }

    public void addAccessGroups(String access_group){
        this.access_groups.add(access_group);
    }

    public void addAdConfig(AdRefactored adConfig){
        this.adConfig.add(adConfig);
    }

    public ArrayList<AdRefactored> getAdConfig(){
        return this.adConfig;
    }

    public void addAdditionalDataSource(String key, String urlString){
        if(additionalDataSources == null){
            additionalDataSources = new HashMap<>();
        }
        additionalDataSources.put(key, urlString);
    }

    /**
     * Returns null both for an unknown key and when no data source was ever added, since the map
     * is then created empty.
     */
    public String getAdditionalDataSourceUrl(String key){
        if(additionalDataSources == null){
            additionalDataSources = new HashMap<>();
        }

        return additionalDataSources.get(key);
    }

}
