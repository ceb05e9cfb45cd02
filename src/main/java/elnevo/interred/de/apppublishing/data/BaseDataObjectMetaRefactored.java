/*
 * Serializable holder for a node's metadata, with plain accessors for most keys. Everything is
 * kept as text; only the active and ressort_filter flags are turned into booleans, each in a
 * read-only getter with its own default. GridLayoutFragment reads url and source_type to open a
 * tapped cell, and ressort to filter cells by section.
 */
package elnevo.interred.de.apppublishing.data;

import java.io.Serializable;

/**
 * Node metadata. Every field is a String named as its JSON key: JSONParser fills them by name
 * and SortChildComparator reads them as Strings. The two flags are parsed on read.
 */
public class BaseDataObjectMetaRefactored implements Serializable {

    /**
     * Target of the node; GridLayoutFragment opens a tapped cell with it and does nothing for a
     * cell where it is null or empty.
     */
    private String url;

    private String type;

    private String layout;

    /**
     * Timestamp and date are separate text fields; nothing here converts one into the other or
     * checks their format.
     */
    private String publication_timestamp;

    private String publication_date;

    private String header_text;

    /**
     * Passed on as the SOURCE_TYPE extra when a grid cell opens, and only when it is not empty.
     */
    private String source_type;

    private String template;

    private String set;

    private String text_color;

    private String background_color;

    private String icon_left;

    private String marker;

    private String prio_source;

    private String prio_type;

    private String prio_desc;

    private String os_target;

    /**
     * Temperatures, coordinates and sizes are all text, so callers must parse them and handle null
     * or non-numeric values.
     */
    private String min_temperature;

    private String max_temperature;

    private String geo_latitude;

    private String geo_longitude;

    private String id;

    private String action;

    private String offline_url;

    private String offline_pdf;

    private String height;

    private String width;

    /**
     * Matched against the ressortId of the user's section entities when a grid filters by section;
     * a null value keeps the cell visible.
     */
    private String ressort;

    /**
     * The leading underscore is there because default is a reserved word in Java; the accessors
     * keep that spelling.
     */
    private String _default;

    /**
     * Has no setter and is read only through isActive.
     */
    private String active;

    /**
     * Has no setter and is read only through getRessortFilterActivated.
     */
    private String ressort_filter;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getPublication_timestamp() {
        return publication_timestamp;
    }

    public void setPublication_timestamp(String publication_timestamp) {
        this.publication_timestamp = publication_timestamp;
    }

    public String getPublication_date() {
        return publication_date;
    }

    public void setPublication_date(String publication_date) {
        this.publication_date = publication_date;
    }

    public String getHeader_text() {
        return header_text;
    }

    public void setHeader_text(String header_text) {
        this.header_text = header_text;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getSet() {
        return set;
    }

    public void setSet(String set) {
        this.set = set;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getIcon_left() {
        return icon_left;
    }

    public void setIcon_left(String icon_left) {
        this.icon_left = icon_left;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public String getPrio_source() {
        return prio_source;
    }

    public void setPrio_source(String prio_source) {
        this.prio_source = prio_source;
    }

    public String getPrio_type() {
        return prio_type;
    }

    public void setPrio_type(String prio_type) {
        this.prio_type = prio_type;
    }

    public String getPrio_desc() {
        return prio_desc;
    }

    public void setPrio_desc(String prio_desc) {
        this.prio_desc = prio_desc;
    }

    public String getOs_target() {
        return os_target;
    }

    public void setOs_target(String os_target) {
        this.os_target = os_target;
    }

    public String getMin_temperature() {
        return min_temperature;
    }

    public void setMin_temperature(String min_temperature) {
        this.min_temperature = min_temperature;
    }

    public String getMax_temperature() {
        return max_temperature;
    }

    public void setMax_temperature(String max_temperature) {
        this.max_temperature = max_temperature;
    }

    public String getGeo_latitude() {
        return geo_latitude;
    }

    public void setGeo_latitude(String geo_latitude) {
        this.geo_latitude = geo_latitude;
    }

    public String getGeo_longitude() {
        return geo_longitude;
    }

    public void setGeo_longitude(String geo_longitude) {
        this.geo_longitude = geo_longitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOffline_url() {
        return offline_url;
    }

    public void setOffline_url(String offline_url) {
        this.offline_url = offline_url;
    }

    public String getOffline_pdf() {
        return offline_pdf;
    }

    public void setOffline_pdf(String offline_pdf) {
        this.offline_pdf = offline_pdf;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getRessort() {
        return ressort;
    }

    public void setRessort(String ressort) {
        this.ressort = ressort;
    }

    public String get_default() {
        return _default;
    }

    public void set_default(String _default) {
        this._default = _default;
    }

    /**
     * A node is active unless the JSON says otherwise.
     */
    public boolean isActive() {
        // A missing value means active; otherwise Boolean.parseBoolean decides and ignores case,
        // so "TRUE" gives true while "1" or "yes" give false.
        return active == null || Boolean.parseBoolean(active);
    }

    public boolean getRessortFilterActivated() {
        // Unlike isActive, a missing value here means off: null and any text other than "true", in
        // any case, give false.
        return Boolean.parseBoolean(ressort_filter);
    }
}
