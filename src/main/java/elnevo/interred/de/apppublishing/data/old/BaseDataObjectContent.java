package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;

/**
 * Content of a node (old format); every field is a String, as JSONParser fills them by name.
 */
public class BaseDataObjectContent implements Serializable {

    /**
     * Text as delivered; nothing here parses or escapes it.
     */
    private String text;

    private String url;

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
}
