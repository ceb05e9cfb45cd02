package elnevo.interred.de.apppublishing.data.old;

/**
 * Diese Klasse definiert den Aufbau des so genannten Headers, welcher die Serverinformationen
 * zur App-Version und zur Checksumme der angefragten Daten enthaelt
 */
public class BaseHeadObject {

    /**
     * Field names use underscores, probably to match the JSON keys of the server header; renaming
     * them may break name-based mapping.
     */
    private String app_version;
    /**
     * Checksum of the requested data as sent by the server; stored as given, never checked here.
     */
    private String checksum;

    /**
     * Standardkonstruktor
     */
    public BaseHeadObject(){}

    /**
     * Methode liefert den Wert der App-Version
     * @return String
     */
    public String getApp_version(){
        return app_version;
    }

    /**
     * Methode setzt den Wert der App-Version
     * @param app_version String
     */
    public void setApp_version(String app_version){
        this.app_version = app_version;
    }

    /**
     * Methode liefert den Wert der Checksumme
     * @return String
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Methode setzt den uebergebenen Wert als Checksumme
     * @param checksum String
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
