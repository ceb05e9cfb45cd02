/*
 * Serializable holder for an access group's id, name and visibility in the old config format. It
 * mirrors BaseAccessGroupRefactored field for field, but neither class extends the other, so
 * values must be copied across by hand.
 */
package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;

/**
 * Access group as the config names it (old format).
 */
public class BaseAccessGroup implements Serializable {

    private String id;

    private String name;

    private String visible;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }
}
