package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Diese Klasse haelt Url, lokalen Pfad, DataObject und Edition
 * einer PDF-Datei
 */
public class PdfWrapper implements Serializable, Comparable<PdfWrapper> {
    private String url;             //Url des dahinterliegenden DataObjekts
    private String path;            //Lokaler Pfad der Datei
    private long creationTime;      //Zeitpunkt, an welchem das Objekt erstellt wurde
    private DataObject dataObject;
    private String edition;         //zugehoerige Edition

    /**
     * Ausgestalteter Konstruktor
     * @param url String mit Url
     * @param path String mit Pfad
     * @param object DataObject
     * @param edition String mit Editionsangabe
     */
    public PdfWrapper(String url, String path, DataObject object, String edition){
        this.url = url;
        this.path = path;
        this.dataObject = object;
        this.edition = edition;
        // Set once when the object is built and never changed.
        creationTime = System.currentTimeMillis();
    }

    /**
     * Methode liefert Editionsnamen zurueck
     * @return String
     */
    public String getEdition(){
        return edition;
    }

    /**
     * Methode zum Abrufen der Url
     * @return String mit Url
     */
    public String getUrl(){
        return url;
    }

    /**
     * Methode zum Abruf des Pfades
     * @return String mit Pfad
     */
    public String getLocalPath(){
        return path;
    }

    /**
     * Methode zum Abrufen des DataObjects
     * @return DataObject
     */
    public DataObject getDataObject(){
        return dataObject;
    }

    /**
     * Getter der Klasse
     * @return long
     */
    public long getCreationTime(){
        return creationTime;
    }

    /**
     * Sortiert absteigend nach Veroeffentlichungszeitpunkt;
     * gleiche Zeitpunkte ergeben nie 0
     */
    @Override
    public int compareTo(PdfWrapper object) {
        // Stays -1 if a NumberFormatException is thrown; null meta or data objects throw
        // NullPointerException, which is not caught.
        int returnValue = -1;

        try {
            String tsFirst = dataObject.getMeta().getPublication_timestamp();
            String tsSecond = object.getDataObject().getMeta().getPublication_timestamp();

            // A missing timestamp on either side counts as equal, which conflicts with the never-0
            // rule for equal times; sorting may be unstable.
            if (tsSecond == null || tsFirst == null){
                returnValue = 0;
            } else {
                // Compares second to first, so newer items come first (descending).
                returnValue = convertToCalendar(tsSecond).compareTo(convertToCalendar(tsFirst));

                if (returnValue == 0){
                    // Equal times give 1 instead of 0, so the order is not symmetric, and sorted
                    // collections treat no two items as equal.
                    returnValue++;
                }
            }

        } catch (NumberFormatException e){}

        return returnValue;
    }

    private GregorianCalendar convertToCalendar(String strInput){
        // Starts from the current time; fields that cannot be parsed keep now, and milliseconds
        // are never reset, so parsed times differ by sub-second noise.
        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();

        // Expects "yyyy-MM-dd'T'HH:mm[:ss]"; for example "2020-03-05T14:30" gives seconds 0. A
        // value without "T" throws ArrayIndexOutOfBoundsException, which is not caught.
        String[] timeBlocks = strInput.split("T");
        String[] dateBlocks = timeBlocks[0].split("-");
        String[] timeBlock = timeBlocks[1].split(":");

        try {
            cal.set(Calendar.YEAR, Integer.parseInt(dateBlocks[0]));
            // Calendar months start at 0, so "03" becomes 2 (March).
            cal.set(Calendar.MONTH, Integer.parseInt(dateBlocks[1]) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateBlocks[2]));

            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeBlock[0]));
            cal.set(Calendar.MINUTE, Integer.parseInt(timeBlock[1]));
            cal.set(Calendar.SECOND, Integer.parseInt(timeBlock.length > 2 ? timeBlock[2] : "0"));
        } catch (NumberFormatException e){

        }

        return cal;
    }
}
