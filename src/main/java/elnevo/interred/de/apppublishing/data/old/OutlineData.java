package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;

/**
 * Diese Klasse nimmt einen Titel und die zugehoerige Zielseite
 * einer PDF-Datei auf
 */
public class OutlineData implements Serializable {
    private String title;           //Titel des Eintrags
    /**
     * Target page as given; no range is checked against the document.
     */
    private int destination;        //Zielseite in der PDF-Datei

    /**
     * Getter-Methode fuer den titel
     * @return String mit Titel
     */
    public String getTitle(){
        return title;
    }

    /**
     * Getter-Methode fuer die Destination
     * @return int mit Zielseite
     */
    public int getDestination(){
        return destination;
    }

    /**
     * Ausgestalteter Konstruktor
     * @param title String mit Titel
     * @param destination int Zielseite
     */
    public OutlineData(String title, int destination){
        this.title = title;
        this.destination = destination;
    }
}
