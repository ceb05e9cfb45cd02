/*
 * Bundles a request with the config, head and data objects parsed from its response. timeStamp is
 * set at construction and reset to the current time each time the config, head or data getter
 * runs, so it records the last read rather than the creation time.
 */
package elnevo.interred.de.apppublishing.data;

import java.io.Serializable;

public class ResponseObject implements Serializable {

    private RequestObject theRequest;
    private ConfigObjectRefactored config;
    private HeadObjectRefactored headObject;
    private DataObjectRefactored dataObject;
    private long timeStamp;

    public ResponseObject() {
        this.timeStamp = System.currentTimeMillis();
    }

    public void setRequest(RequestObject request) {
        this.theRequest = request;
    }

    public RequestObject getTheRequest() {
        return theRequest;
    }

    public DataObjectRefactored getDataObject() {
        // Reading through this getter counts as access and moves timeStamp forward; getTheRequest
        // and the setters leave it unchanged.
        this.timeStamp = System.currentTimeMillis();
        return dataObject;
    }

    public void setDataObject(DataObjectRefactored dataObject) {
        this.dataObject = dataObject;
    }

    public ConfigObjectRefactored getConfig() {
        this.timeStamp = System.currentTimeMillis();
        return config;
    }

    public void setConfig(ConfigObjectRefactored config) {
        this.config = config;
    }

    public void setHeadObject(HeadObjectRefactored headObject) {
        this.headObject = headObject;
    }

    public HeadObjectRefactored getHeadObject(){
        this.timeStamp = System.currentTimeMillis();
        return headObject;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
