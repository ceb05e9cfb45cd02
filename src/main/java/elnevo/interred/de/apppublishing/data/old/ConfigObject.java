package elnevo.interred.de.apppublishing.data.old;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Diese Klasse definiert ein ConfigObject,
 * welches die Konfigurationsdaten aufnimmt.
 */
public class ConfigObject extends BaseConfig{

    private HashMap<String, String> urls = new HashMap<>();
    private HashMap<String, String> generalDataProtectionRegulationHashMap = new HashMap<>();

    //diese Liste bestimmt die gültigen Accessgroups
    private ArrayList<String> access_groups = new ArrayList<>();

    //alle Regionsbezeichnungen werden gesammelt
    private ArrayList<String> region_names = new ArrayList<>();

    private ArrayList<Ad> adConfig = new ArrayList<>();
    private HashMap<String, String> additionalDataSources = new HashMap<>();
    /**
     * LinkedHashMap keeps the mappings in insertion order, so going through getRegion_mapping
     * gives them in the order they were added.
     */
    private LinkedHashMap<String, String> region_mapping = new LinkedHashMap<>();

    private ArrayList<VersionBlacklist> blacklistedVersions = new ArrayList<>();

    private ArrayList<AccessGroup> accessGroups = new ArrayList<>();

    //Container für die Purchases
    private ArrayList<Purchase> purchases = new ArrayList<>();

    /**
     * Standardkonstruktor
     */
    public ConfigObject(){}

    /**
     * Methode liefert HashMap mit den Daten zum Schutz persoenlicher Daten
     * @return HashMap
     */
    public HashMap<String, String> getGeneralDataProtectionRegulationHashMap(){
        return generalDataProtectionRegulationHashMap;
    }


    /**
     * Methode um den Daten zum Schutz persoenlicher Daten einen Wert hinzuzufuegen
     *
     * @param key String
     * @param value String
     */
    public void addGDPRData(String key, String value){
        // The field is always set at declaration and has no setter, so this null branch only
        // matters if the field is ever reassigned.
        if (generalDataProtectionRegulationHashMap == null){
            generalDataProtectionRegulationHashMap = new HashMap<>();
        }

        generalDataProtectionRegulationHashMap.put(key, value);
    }


    /**
     * Methode liefert den Purchase-Container
     * @return ArrayList
     */
    public ArrayList<Purchase> getPurchases() {
        return purchases;
    }

    /**
     * Methode fuegt Objekt vom Typ Purchase der Liste hinzu
     * @param purchase Purchase
     */
    public void addPurchase(Purchase purchase){
        purchases.add(purchase);
    }

    /**
     * Methode liefert den Container fuer die AccessGroup-Objekte zurueck
     * @return ArrayList
     */
    public ArrayList<AccessGroup> getAccessGroups(){
        return accessGroups;
    }

    /**
     * Methode fuegt Objekt vom Typ AccessGroup dem Container hinzu
     * @param accessGroup AccessGroup
     */
    public void addAccessGroup(AccessGroup accessGroup){
        accessGroups.add(accessGroup);
    }

    /**
     * Methode liefert HashMap fuer die Mappings der Region-Bezeichnungen zurueck
     * @return HashMap
     */
    public HashMap<String, String> getRegion_mapping(){
        // Declared as HashMap, but the object returned is still the LinkedHashMap, so insertion
        // order holds.
        return region_mapping;
    }

    /**
     * Methode um der Liste an ueber die App nicht zugelassenen Versionen einen neuen Wert hinzuzufuegen
     *
     * @param versionBlacklist VersionBlacklist
     */
    public void addBlacklist(VersionBlacklist versionBlacklist){

        //wenn Liste noch nicht besteht, bilde Sie
        if (blacklistedVersions == null){
            // Same guard as for the GDPR map: the field starts non-null, so this runs only if it
            // is ever reset.
            blacklistedVersions = new ArrayList<>();
        }

        blacklistedVersions.add(versionBlacklist);
    }

    /**
     * Methode zum Wiederabruf der geblockten Versionen
     * @return ArrayList
     */
    public ArrayList<VersionBlacklist> getBlacklistedVersions(){
        return blacklistedVersions;
    }

    /**
     * Hinzufügemethode für Region-Mappings
     *
     * @param key String
     * @param value String
     */
    public void addRegionMapping(String key, String value){
        // A repeated key replaces the value but keeps the key's original position in the order.
        region_mapping.put(key, value);
    }

    /**
     * hinzufügemethode für Urls
     *
     * @param key String
     * @param value String
     */
    public void addUrlProperty(String key, String value){
        urls.put(key, value);
    }

    /**
     * Methode um URLs wieder abzuholen
     *
     * @param key String
     * @return String
     */
    public String getUrlProperty(String key){
        // Returns null for an unknown key; callers must handle that.
        return urls.get(key);
    }

    /**
     * Methode liefert ArrayList mit den Regionsbezeichnungen zurück
     * @return ArrayList
     */
    public ArrayList<String> getRegion_names(){
        return region_names;
    }

    /**
     * hinzufügemethode für die Regionsbezeichnungen
     * @param value String
     */
    public void addRegion_names(String value){
        region_names.add(value);
    }

    /**
     * Methode um Liste der Access-Groups zurück zu bekommen
     * @return ArrayList
     */
    public ArrayList<String> getAccess_groups(){
        return access_groups;
    }

    /**
     * Methode zum hinzufügen der Zugriffsbezeichnungen
     * @param access String
     */
    public void addAccessGroups(String access){
        access_groups.add(access);
    }

    /**
     * Methode zum hinzufügen der Ad-Daten
     * ACHTUNG:
     * Die Werte werden ohne Pruefung hinzugefuegt
     * @param ad Ad
     */
    public void addAdConfig(Ad ad){
        // Neither null nor duplicate ads are rejected.
        adConfig.add(ad);
    }

    /**
     * Methode um alle Werbungsdaten wiederabzurufen
     * @return ArrayList
     */
    public ArrayList<Ad> getAdConfig(){
        return adConfig;
    }

    /**
     * Methode um Url für zusätzliche Datasources in Map zu halten
     * @param key String
     * @param value String
     */
    public void addAdditionalDataSource(String key, String value){
        additionalDataSources.put(key, value);
    }

    /**
     * Methode um Url für eine Zusatzquelle bereit zu stellen
     * @param key String
     * @return String
     */
    public String getAdditionalDataSourceUrl(String key){
        // Returns null when no source was added under this key.
        return additionalDataSources.get(key);
    }

}
