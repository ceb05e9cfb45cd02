package elnevo.interred.de.apppublishing.data.old;

import java.util.ArrayList;

/**
 * Diese Klasse definiert ein AccessGroup Objekt
 * Sie basiert auf der BaseAccessGroup Klasse
 * und stellt einen Container fuer die zugehoerigen Region-IDs zur Verfügung
 */
public class AccessGroup extends BaseAccessGroup {

    /**
     * Filled by addRegion and copied in the copy constructor; duplicates are kept, so the same
     * region ID can appear more than once.
     */
    private ArrayList<String> regionIds = new ArrayList<>();

    /**
     * Standardkonstruktor
     */
    public AccessGroup(){
        super();
    }

    /**
     * Kopierkonstruktor
     * @param src AccessGroup
     */
    public AccessGroup(AccessGroup src){
        super();

        setId(src.getId());
        setName(src.getName());
        setVisible(src.getVisible());

        // Copies the IDs into this object's own list, so later adds to either group leave the
        // other unchanged; the String entries themselves are shared.
        regionIds.addAll(src.getRegionIds());
    }

    /**
     * Methode zum Hinzufügen von Region-IDs
     * @param regionId String
     */
    public void addRegion(String regionId){
        regionIds.add(regionId);
    }

    /**
     * Methode zum Abrufen von Region-IDs
     *
     * @return ArrayList
     */
    public ArrayList<String> getRegionIds(){
        // Returns the live list, not a copy; changes by the caller change this group.
        return regionIds;
    }

    /**
     * Methode prueft ob bestimte Region-ID enthalten ist
     * @param regionid String
     * @return Boolean
     */
    public boolean hasRegionid(String regionid){
        // Exact, case-sensitive match via String.equals; a null argument matches only a null
        // entry.
        return regionIds.contains(regionid);
    }

    /**
     * Ueberschreibung der Methode zur Vergleichung von AccessGroups
     *
     * Diese Methode verwendet die AccessGroupId fuer die Vergleichung
     *
     * @param obj Object
     * @return Boolean
     */
    @Override
    public boolean equals(Object obj){

        //falls nicht gleicher Typ
        if (!(obj instanceof AccessGroup)){
            // Also covers null, since instanceof is false for null.
            return false;
        }

        //falls gleicher Typ, vergleiche die IDs
        return ((AccessGroup) obj).getId().equals(getId());
    }
}
