package elnevo.interred.de.apppublishing.data.old;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Diese Klasse definiert eine Datenobjektklasse, welche
 * als dynamischer Container angelegt wurde.
 *
 * Dynamisch bedeutet, dass eine variable Anzahl an Kind-Objekten verwaltet werden kann
 *
 * Container kann ein Elternobjekt, sowie mehrere Kinder haben.
 * Die Daten eines Objekts werden in DataObjectMeta sowie DataObjectContent verwaltet
 */
public class DataObject implements Serializable{

    // -----------------------------------------------
    // VARIABLEN FUER OBJEKT-ELEMENTE
    // -----------------------------------------------
    //elterne und kindobjekte
    private DataObject parent;
    /**
     * Always non-null: set by the constructor, and setChildren ignores null.
     */
    private ArrayList<DataObject> children;

    //Container DataObjectMeta und DataObjectContent
    private DataObjectMeta meta;
    private DataObjectContent content;

    //Objekttyp
    private int type;

    // -----------------------------------------------


    // -----------------------------------------------
    // ANGABEN VON MOEGLICHEN TYPEN
    // -----------------------------------------------

    public static final int TYPE_SLOT = 0,
            TYPE_NAVIGATION= 1,
            TYPE_MAP = 2,
            TYPE_SEPARATOR = 3,
            MEDIA_ITEMS = 4,
            TYPE_OVERLINE = 5,
            TYPE_HEADLINE = 6,
            TYPE_TEASER = 7,
            TYPE_RESSORT = 8,
            TYPE_MAINTEXT = 9,
            TYPE_LOCATION = 10,
            TYPE_MEDIA_ITEM = 11,
            TYPE_DATETIME = 12,
            TYPE_KEY = 13,
            TYPE_VALUE = 14,
            TYPE_INCLUDE = 15,
            TYPE_LINK = 16,
            TYPE_NAVIGATION_ITEM = 17,
            TYPE_CAPTION = 18,
            TYPE_ADVERTISEMENT = 19,
            TYPE_INLINE = 20,
            TYPE_WEATHER = 21,
            TYPE_WEATHER_LOCATION = 22,
            TYPE_CREDIT_ITEM = 23,
            TYPE_ARTICLE_MEDIA_ITEM = 24,
            TYPE_ROWS = 25,
            TYPE_MEDIA_ITEMS = 26,
            TYPE_CREDITS = 27,
            TYP_BOX_ITEM = 28,
            TYPE_TWITTER = 29;

    /**
     * The index of each name is the TYPE_ constant of the same value; 26 (TYPE_MEDIA_ITEMS) maps
     * to "slot_media_item" and 28 to "slot_box_item". Inserting or reordering entries shifts every
     * later type.
     */
    public static final String[] types = new String[]{
            "slot",
            "navigation",
            "map",
            "separator",
            "media_items",
            "overline",
            "headline",
            "teaser",
            "ressort",
            "maintext",
            "location",
            "media_item",
            "datetime",
            "key",
            "value",
            "include",
            "link",
            "navigation_item",
            "caption",
            "advertisement",
            "inline",
            "weather",
            "weather_location",
            "credit_item",
            "article_media_item",
            "rows",
            "slot_media_item",
            "credits",
            "slot_box_item",
            "twitter"
    };
    // -----------------------------------------------

    /**
     * Konstruktor
     */
    public DataObject(){
        // Field initialisers have not set children at this point, so the check always passes; it
        // guarantees a non-empty reference.
        if (children == null){
            children = new ArrayList<>();
        }
    }

    /**
     * Methode gibt Liste mit allen Kindern wieder
     *
     * @return ArrayList
     */
    public ArrayList<DataObject> getChildren(){
        return children;
    }

    /**
     * Methode fügt einen neuen Kindknoten hinzu
     * @param obj DataObject
     */
    public void addChild(DataObject obj){
        // Sets the back-reference before adding; a node added to two parents keeps only the last
        // as its parent but stays in both lists.
        obj.setParent(this);
        children.add(obj);
    }

    /**
     * Methode loescht Kindknoten, falls enthalten
     * @param obj DataObject
     * @return Boolean
     */
    public boolean removeChild(DataObject obj){
        // contains and remove use equals, which this class does not override, so a match means the
        // same instance. The parent of a removed child is not cleared.
        boolean childExists = children.contains(obj);

        if (childExists) {
            children.remove(obj);
        }

        return childExists;
    }

    /**
     * Methode setzt uebergebenes Datenobjekt-Container als Datencontainer
     * @param content DataObjectContent
     */
    public void setContent(DataObjectContent content){
        this.content = content;
    }

    /**
     * Methode holt Datencontainer zurueck
     * @return DataObjectContent
     */
    public DataObjectContent getContent(){
        return content;
    }

    /**
     * Methode setzt Typ
     *
     * @param i Integer-Wert
     */
    public void setType(int i){
        type = i;
    }

    /**
     * Methode liefert Elementtyp zurück
     *
     * @return Integer
     */
    public int getType(){
        return type;
    }

    /**
     * Methode liefert Container mit Metadaten zurueck
     * @return DataObjectMeta
     */
    public DataObjectMeta getMeta(){
        return meta;
    }

    /**
     * Setze DataObjectMeta-Objekt als Metadaten-Container
     * @param meta DataObjectMeta
     */
    public void setMeta(DataObjectMeta meta){
        this.meta = meta;
    }

    /**
     * Setze uebergebenes Objekt als Elternobjekt
     * @param obj DataObject
     */
    public void setParent(DataObject obj){
        parent = obj;
    }

    /**
     * Methode liefert Elternobjekt zurueck
     * @return DataObject
     */
    public DataObject getParent(){
        return parent;
    }

    /**
     * Methode setzt eine Kopie der ArrayList als Kindelemente
     *
     * @param list ArrayList
     */
    public void setChildren(ArrayList<DataObject> list){
        if (list != null) {
            // Copies the list so that later changes to the argument do not affect the children;
            // the child nodes are shared and their parent is not updated.
            children = new ArrayList<>(list);
        }
    }

    /**
     * ueberschreibung der hashCode-Methode
     * bei Objekten ohne Kinder fliessen Content und Meta in den Wert ein
     *
     * @return int
     */
    @Override
    public int hashCode(){
        // Base value is the type; for a node with children the whole child list's hash is added
        // once per child; for example, 3 children add it 3 times.
        int temp = type;

        for (int i = 0; i < children.size(); i++){
            temp += children.hashCode();
        }

        // Only leaf nodes include content and meta, so two parent nodes with equal children and
        // type hash alike even when their content differs.
        if (children.size() == 0) {

            if (content != null){
                temp += content.hashCode();
            }

            if (meta != null){
                temp += meta.hashCode();
            }
        }

        return temp;
    }





}
