/*
 * Holds the message, link settings and deactivation flag for a blacklisted app version. The flags
 * are kept as the raw strings they were set with and turned into booleans only when read.
 */
package elnevo.interred.de.apppublishing.data;

import java.io.Serializable;

public class BaseVersionBlacklistRefactored implements Serializable {

    private String text;

    private String link;

    private String link_url_android;

    private String deactivate_app;

    private String link_title;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so null, an empty string or
     * "1" all give false. The same holds for isDeactivate_app.
     */
    public boolean isLink() {
        return Boolean.parseBoolean(link);
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isDeactivate_app() {
        return Boolean.parseBoolean(deactivate_app);
    }

    public void setDeactivate_app(String deactivate_app) {
        this.deactivate_app = deactivate_app;
    }

    public String getLink_url_android() {
        return link_url_android;
    }

    public void setLink_url_android(String link_url_android) {
        this.link_url_android = link_url_android;
    }

    public String getLink_title() {
        return link_title;
    }

    public void setLink_title(String link_title) {
        this.link_title = link_title;
    }
}
