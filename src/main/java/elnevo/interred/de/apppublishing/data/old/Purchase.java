package elnevo.interred.de.apppublishing.data.old;

import java.util.ArrayList;

/**
 * Objektklasse Purchase
 * Die Klasse verwaltet Inapp-Purchase-Daten
 */
public class Purchase extends BasePurchase{

    /**
     * diese Variable verwaltet die zugehoerigen Zugriffsgruppenbezeichnungen
     * innerhalb dieser Klasse wird nur die ID als String gespeichert
     */
    private ArrayList<String> accessGroups = new ArrayList<>();

    /**
     * Methode um alle Zugriffsgruppenbezeichnungen wiederzuerhalten
     * @return ArrayList
     */
    public ArrayList<String> getAccessGroups(){
        // Returns the live list; duplicates are allowed, since addAccessGroup does not check.
        return accessGroups;
    }

    /**
     * Methode zur Hinzunahme einer Zugriffsgruppenbezeichnung
     * @param accessGroupName String mit Accessgroup-ID
     */
    public void addAccessGroup(String accessGroupName){
        accessGroups.add(accessGroupName);
    }
}
