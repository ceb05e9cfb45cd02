package elnevo.interred.de.apppublishing.data.old;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Diese Klasse definiert das Metadaten-Container-Objekt
 * Es ergaenzt die Basisklasse um Listen fuer Keywords, Access-Groups,
 * Regionen sowie um Layoutpositionen
 */
public class DataObjectMeta extends BaseDataObjectMeta{

    // -----------------------------------------------
    // ALLE WERTE FUER DIE VERARBEITUNG
    // -----------------------------------------------

    //enthält alle keywords
    //kann null sein, wenn keine Parameter gesetzt sind
    private ArrayList<String> keywords, access_groups, region_names, region_ids;

    //enthält die Layoutpositionen als generischen String
    private HashMap<String, String> layoutPositions;

    // -----------------------------------------------

    /**
     * Stanardkonstruktor
     */
    public DataObjectMeta(){}

    /**
     * Methode fuegt Keyword in die Liste ein
     * @param key String
     */
    public void addKeyword(String key){
        if (keywords == null){
            keywords = new ArrayList<>();
        }

        // Keeps keywords unique; order is first insertion.
        if (!keywords.contains(key))
            keywords.add(key);
    }

    /**
     * Methode liefert alle Keywords zurueck
     * @return ArrayList
     */
    public ArrayList<String> getKeywords(){
        return keywords;
    }

    /**
     * Methode zum hinzufuegen einer Access-Group in die Liste
     * @param value String
     */
    public void addAccess_Group(String value){
        if (access_groups == null){
            access_groups = new ArrayList<>();
        }

        if (!access_groups.contains(value))
            access_groups.add(value);
    }

    /**
     * Methode liefert alle Access-Groups zurueck
     * @return ArrayList
     */
    public ArrayList<String> getAccess_Groups(){
        return access_groups;
    }

    /**
     * Methode um eine Regionsbezeichnung in die Liste einzufügen
     * @param region_name String
     */
    public void addRegion_name(String region_name){
        if (region_names == null){
            region_names = new ArrayList<>();
        }

        if (!region_names.contains(region_name))
            region_names.add(region_name);
    }

    /**
     * Methode um eine Layoutposition einzufügen
     *
     * @param key String
     * @param content
     */
    public void addLayoutPosition(String key, String content){
        if (layoutPositions == null){
            layoutPositions = new HashMap<>();
        }

        layoutPositions.put(key, content);
    }

    /**
     * Methode um die Positionierung wiederabzurufen
     * @return String
     */
    public String getLayoutPosition(String key){
        // Returns "" when no position was ever added, but null for an unknown key once the map
        // exists.
        return (layoutPositions!=null)?layoutPositions.get(key):"";
    }

    /**
     * Methode liefert zurück, ob das Objekt Layoutparameter besitzt
     * @return boolean
     */
    public boolean hasLayoutParams(){
        // False both when the map was never created and when it is empty.
        return (layoutPositions!=null && layoutPositions.size()>0)?true:false;
    }

    /**
     * Methode um RegionId der Liste hinzuzufuegen
     *
     * @param region_id String
     */
    public void addRegion_id(String region_id){
        if (region_ids == null){
            region_ids = new ArrayList<>();
        }

        // Unlike the other lists, IDs are added without a duplicate check.
        region_ids.add(region_id);
    }

    /**
     * Methode liefert eine Liste der RegionIds zurück
     * @return ArrayList
     */
    public ArrayList<String> getRegion_ids(){
        return region_ids;
    }

}
