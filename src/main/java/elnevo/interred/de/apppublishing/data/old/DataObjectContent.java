package elnevo.interred.de.apppublishing.data.old;

import java.util.HashMap;

/**
 * Diese Klasse definiert das Container-Objekt fuer die Inhaltsdaten
 *
 * Externe Daten werden in Form von Strings angehaengt.
 *
 * Objekt enthaelt Container fuer Metadaten.
 */
public class DataObjectContent extends BaseDataObjectContent{

    //Container für allgemeine Metadaten
    private DataObjectMeta meta;

    //HashMap, die zusaetzliche Daten von Hand gesetzt aufnimmt
    //Key ist der Feldname, Value ist der Inhalt des Feldes
    private HashMap<String, String> externalData = new HashMap<>();

    /**
     * Standardkonstruktor
     */
    public DataObjectContent(){
        super();
    }

    /**
     * Methode liefert Metadatenobjekt zurueck
     * @return DataObjectMeta
     */
    public DataObjectMeta getMeta(){
        return meta;
    }

    /**
     * Methode um Metadatencontainer zu setzen
     * @param meta DataObjectMeta
     */
    public void setMeta(DataObjectMeta meta){
        this.meta = meta;
    }

    /**
     * Methode um Wert aus externaler HashMap abzurufen
     * @param key String
     * @return Wert als String
     */
    public String getExternalData(String key){
        // Returns null for a key never added.
        return externalData.get(key);
    }

    /**
     * Methode um Wert fuer HashMap manuell zu setzen
     * @param key String
     * @param value String
     */
    public void addExternalData(String key, String value){
        // An existing key is overwritten, not appended.
        externalData.put(key, value);
    }
}
