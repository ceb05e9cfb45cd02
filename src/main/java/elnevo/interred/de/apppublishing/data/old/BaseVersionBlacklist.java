package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;

/**
 * Diese Klasse definiert die Bestandteile des Containers,
 * der die das Versionsmanagement betreffenden Elemente aufnimmt
 */

public class BaseVersionBlacklist implements Serializable {

    private String text;
    /**
     * Same string-to-boolean rule as deactivate_app: null or anything other than "true" means no
     * link.
     */
    private String link;
    /**
     * Kept as a String and read through Boolean.parseBoolean; only "true" in any letter case gives
     * true, so null or any other text means the app stays active.
     */
    private String deactivate_app;

    private String link_title;
    private String link_url_android;

    /**
     * Getter fuer text
     * @return String
     */
    public String getText() {
        return text;
    }

    /**
     * Setter fuer text
     * @param text String
     */
    public void setText(String text) {
        this.text = text;
    }


    /**
     * Getter fuer link
     * @return boolean
     */
    public boolean isLink() {
        // Reports only whether a link is wanted; the target itself is in link_url_android.
        return Boolean.parseBoolean(link);
    }

    /**
     * Setter fuer link
     * @param link String
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Getter ob App deaktiviert werden soll
     *
     * @return Boolean
     */
    public boolean isDeactivate_app() {
        return Boolean.parseBoolean(deactivate_app);
    }

    /**
     * Setter ob App deaktiviert werden soll
     * @param deactivate_app String
     */
    public void setDeactivate_app(String deactivate_app) {
        this.deactivate_app = deactivate_app;
    }

    /**
     * liefert den Gerätespezifischen Wert des Links zurück
     * @return String
     */
    public String getLink_url_android(){
        return link_url_android;
    }

    /**
     * Setzt die URL für den Android-Link
     * @param link_url_android String
     */
    public void setLink_url_android(String link_url_android) {
        this.link_url_android = link_url_android;
    }

    /**
     * Liefert den Wert des Linktitels zurück
     * @return String
     */
    public String getLink_title(){
        return link_title;
    }

    /**
     * Setzt den Wert des Linktitels
     * @param link_title String
     */
    public void setLink_title(String link_title) {
        this.link_title = link_title;
    }
}
