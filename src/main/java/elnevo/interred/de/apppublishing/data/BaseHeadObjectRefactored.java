/*
 * Holds two string fields of a response head, the app version and a checksum, with plain
 * accessors; both start as null.
 */
package elnevo.interred.de.apppublishing.data;

public class BaseHeadObjectRefactored {

    private String app_version;

    private String checksum;

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
