/*
 * Serializable holder for a node's content: its text, a URL, an HTML fragment and a date. The
 * accessors only store and return values; the date stays text, so any parsing or formatting
 * happens in callers.
 */
package elnevo.interred.de.apppublishing.data;

import java.io.Serializable;

/**
 * Content of a node; every field is a String, as JSONParser fills them by name.
 */
public class BaseDataObjectContentRefactored implements Serializable {

    private String text;

    private String url;

    private String html;

    private String date;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
