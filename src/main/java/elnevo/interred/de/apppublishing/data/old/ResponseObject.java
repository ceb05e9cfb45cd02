package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;

public class ResponseObject implements Serializable {

    // ------------------------------------------
    // VARIABLEN
    // ------------------------------------------

    //persistentInformation wird gespeichert
    private boolean persistent;
    private HeadObject headObject;
    private DataObject dataObject;

    //ConfigObject ist der Container fuer Config-Daten
    private ConfigObject config;

    //timestamp definiert letzten Aufruf
    private long timeStamp;

    //variablen der letzten JSON-Anfrage
    private String rawJson;
    private RequestObject theRequest;

    // ------------------------------------------

    /**
     * Standardkonstruktor
     */
    public ResponseObject(){
        // Counts as last access; the getters for data, config and head renew it, the setters do
        // not.
        timeStamp = System.currentTimeMillis();
    }

    /**
     * Methode zum setzen des Requestobjects
     *
     * @param request RequestObject
     */
    public void setRequest(RequestObject request){
        theRequest = request;
    }

    /**
     * Methode zum Auslesen Requestobjects
     *
     * @return RequestObject
     */
    public RequestObject getTheRequest() {
        return theRequest;
    }

    /**
     * Methode liefert Datenobjekt zurueck,
     * Methode setzt timeStamp automatisch neu
     *
     * @return DataObject
     */
    public DataObject getDataObject(){
        // Reading renews the timestamp, so even an inspection or logging call makes the response
        // look freshly used.
        timeStamp = System.currentTimeMillis();
        return dataObject;
    }

    /**
     * Methode zum setzen des Hauptdatenobjekts
     * @param dataObject DataObject
     */
    public void setDataObject(DataObject dataObject){
        this.dataObject = dataObject;
    }

    /**
     * Methode liefert Configobjekt zurueck
     * Methode setzt timeStamp automatisch neu
     *
     * @return ConfigObject
     */
    public ConfigObject getConfig(){
        timeStamp = System.currentTimeMillis();
        return config;
    }

    /**
     * Methode um das Configobjekt zu setzen
     * @param object Configobject
     */
    public void setConfig(ConfigObject object){
        config = object;
    }

    /**
     * Methode zum Setzen des Headobjekts
     * @param headObject HeadObject
     */
    public void setHeadObject(HeadObject headObject){
        this.headObject = headObject;
    }

    /**
     * Methode liefert Headobjekt
     * Methode setzt timestamp neu
     *
     * @return HeadObject
     */
    public HeadObject getHeadObject(){
        timeStamp = System.currentTimeMillis();
        return headObject;
    }

    /**
     * Methode setzt Rohjson-String fuer den response
     */
    public void setRawJson(String rawJson){
        this.rawJson = rawJson;
    }

    /**
     * Methode um Json-String wiederzuerhalten
     *
     * @return String
     */
    public String getRawJson(){
        return rawJson;
    }

    /**
     * Methode um timeStamp auszulesen
     * @return long
     */
    public long getTimeStamp(){
        return timeStamp;
    }

    /**
     * Methode zum setzen der aktuellen Persistenz
     * @param l boolean
     */
    public void setPersistent(boolean l){
        persistent = l;
    }

    /**
     * Methode zum Auslesen ob Objekt Persistent
     * @return boolean
     */
    public boolean isPersistent() {
        return persistent;
    }
}
