package elnevo.interred.de.apppublishing.data.old;

import android.os.Build;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objektklasse der Requestobjekte
 *
 * Das Objekt verwaltet die URL des Servers, die Requestmethode,
 * sowie die Requestparameter.
 */
public class RequestObject implements Serializable{

    // ------------------------------------------
    // alle AnfrageTypen definiert die bedienbaren
    // Requesttypen
    // ------------------------------------------

    public static final int REQUEST_TYPE_CHECKSUM = 0;
    public static final int REQUEST_TYPE_DATA = 1;

    // ------------------------------------------
    // ALLE VARIABLEN
    // ------------------------------------------
    //URL des Servers
    private String url;

    //Art der Post- oder Getmethode
    private String requestMethod;

    //erzeugte Headerrequest type
    private String headerRequestType = "data";

    //Requestparameter
    private HashMap<String, String> requestParameters;

    //Requesttyp
    private int requestType;

    //Objekt erzwingt Update und ignoriert daher eigentlich noetige Checksummennachpruefung
    private boolean forceUpdate = false;

    // ------------------------------------------

    /**
     * Konstruktor zum Erstellen eines RequestObjekts
     *
     * Bei Objekterzeugung muss das URL- und die Methode der Anfrage
     * uebergeben werden
     *
     * @param url String
     * @param requestMethod String
     */
    public RequestObject(String url, String requestMethod){

        //pruefe Requestmethode auf Valitideaet
        if (requestMethod.equals("POST") || requestMethod.equals("GET")){

            //setze Data inputs
            this.url = url;
            // Only the exact uppercase "POST" or "GET" is accepted; other text throws
            // IllegalArgumentException and a null method throws NullPointerException.
            this.requestMethod = requestMethod;
            requestParameters = new HashMap<>();
            // Every new request starts as a data request.
            requestType = RequestObject.REQUEST_TYPE_DATA;

        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Methode liefert Server-Url zurueck
     * @return String
     */
    public String getUrl() {
        return url;
    }

    /**
     * Methode setzt neue URL
     *
     * @param url String
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Methode um das generelle Requesttype zu setzen
     * @param requestType int
     */
    public void setRequestType(int requestType){
        this.requestType = requestType;
    }

    /**
     * Methode fuer Abfrage der Requesttype
     * @return int
     */
    public int getRequestType(){
        return requestType;
    }

    /**
     * Methode liefert Requestparameter in Form einer HashMap zurueck
     * @return HashMap
     */
    public HashMap<String, String> getRequestParameters() {
        return requestParameters;
    }

    /**
     * Methode Fuegt Requestparameter in der HashMap ein
     * @param key String
     * @param value String
     */
    public void addRequestParameter(String key, String value){
        requestParameters.put(key, value);
    }

    /**
     * Methode um zurzeit zutreffende Requestmethode auszulesen
     * @return String
     */
    public String getRequestMethod() {
        return requestMethod;
    }

    /**
     * Methode bildet den data-String fuer den Request
     *
     * Dabei werden im wesentlichen statische Daten zu
     * Geraet, SDK, Version und aktueller Zeit genommen
     */
    public void buildRequestParameter(){

        // When building fails the "data" parameter is not added and any earlier value stays.
        String jsonString = null;

        //erzeuge request-json-string
        try {
            jsonString = buildJsonRequestString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonString != null){
            // Overwrites an earlier "data" entry, so calling this again refreshes the app_time.
            addRequestParameter("data", jsonString);
        }
    }

    /**
     * Methode um Updateerzwingung hervorzurufen
     */
    public void forceUpdate(){
        forceUpdate = true;
    }

    /**
     * Methode dient Abfrage ob Checksummenvergleich abgefangen werden soll
     * @return boolean
     */
    public boolean shouldForceUpdate(){
        return forceUpdate;
    }

    /**
     * Methode um die Daten fuer den Request in Json-Code zu uebersetzen
     * @return String mit JSON-Daten
     * @throws JSONException Fehler beim Erzeugen der Objekte
     */
    private String buildJsonRequestString() throws JSONException {
        JSONObject rootObject = new JSONObject();
        JSONObject headObject = new JSONObject();
        JSONObject deviceObject = new JSONObject();
        JSONObject osObject = new JSONObject();
        JSONObject dataObject = new JSONObject();

        String modelName = android.os.Build.MODEL;
        // Device clock in milliseconds, sent as a string.
        String currentTime = System.currentTimeMillis() + "";
        String androidVersion = android.os.Build.VERSION.RELEASE;

        //fuege responsetypen zu
        if (isChecksumRequest()){
            // Decided by headerRequestType, not by requestType.
            dataObject.put("response_type", "checksum");
        } else {
            dataObject.put("response_type", "data");
        }

        osObject.put("version", androidVersion);
        osObject.put("type", "android");

        //hier sdk einfuegen
        osObject.put("sdk_version", Build.VERSION.SDK_INT);

        deviceObject.put("type", modelName);
        deviceObject.put("app_time", currentTime);

        headObject.put("device", deviceObject);
        headObject.put("os", osObject);

        //fuege app-version bei zu Request
        headObject.put("app_version", "101.201905211730");

        rootObject.put("header", headObject);
        rootObject.put("data", dataObject);

        //erzeuge String
        return rootObject.toString();
    }

    /**
     * Methode setzt das request-type-attribute
     * auf "checksum" anstelle von "data"
     *
     * Methode wirkt nicht rueckgaengig
     */
    public void setRequestToChecksumRequest(){
        // No method sets it back to "data", so the request remains a checksum request for good.
        this.headerRequestType = "checksum";
    }

    /**
     * Methode prueft ob der request ein Checksummenrequest ist
     * @return Boolean
     */
    public boolean isChecksumRequest(){
        //pruefe Daten
        return (headerRequestType != null && headerRequestType.equals("checksum"));
    }
}
