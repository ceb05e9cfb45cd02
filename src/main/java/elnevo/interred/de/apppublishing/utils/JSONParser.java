/*
 * Turns JSON response text into a ResponseObject holding a tree of DataObjectRefactored nodes. The
 * public method parses the text and hands its "data" object to a recursive builder. Each node
 * takes its type from its first key, then fills its content, its children from "items" or "rows",
 * and its meta. Content and meta objects are first filled by the reflective Deserializer, which
 * copies JSON values as text into fields of the same name. Their list, map and badge entries are
 * then added by hand. Most JSON errors are swallowed, leaving the affected part null or absent.
 */
package elnevo.interred.de.apppublishing.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.ResponseObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Returns null when the text is not a JSON object. When it parses but has no "data" object,
     * the response keeps an empty DataObjectRefactored.
     */
    @Nullable
    public static ResponseObject transformJsonToDataObject(@NonNull String jsonString) {
        // A plain text replace that hits every occurrence, in keys, values and longer words alike:
        // "default" becomes "_default" and "defaultColor" becomes "_defaultColor".
        jsonString = jsonString.replace("default","_default");
        JSONObject dataWrapper;
        JSONObject jsonObject;

        ResponseObject response = new ResponseObject();
        response.setDataObject(new DataObjectRefactored());

        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            response = null;
            jsonObject = null;
        }
        if (jsonObject != null) {
            try {
                dataWrapper = jsonObject.getJSONObject("data");
            } catch (JSONException e) {
                dataWrapper = null;
            }
            if (dataWrapper != null) {
                response.setDataObject(transformJsonToDataObject(dataWrapper));
            }
        }

        return response;
    }

    /**
     * A node object wraps its body under one key naming its type, e.g.
     * {"teaser":{"content":{...},"meta":{...}}}. The first key is looked up in
     * DataObjectRefactored.types and the body is read from under it. On Android keys iterate in
     * document order, so with several keys only the first is used. An object that has "rows"
     * serves as the body itself. When no body can be read, the node keeps only its type.
     */
    private static DataObjectRefactored transformJsonToDataObject(JSONObject jsonObject) {
        DataObjectRefactored resultDO = new DataObjectRefactored();
        String nextKey = "";
        Iterator<String> iterator = jsonObject.keys();
        if(iterator.hasNext()) {
            nextKey = iterator.next();
        }
        int typeInt = getTypeOfDataObject(nextKey);
        resultDO.setType(typeInt);

        JSONObject elements;
        JSONArray items = null;

        if(!jsonObject.has("rows")) {

            try {
                jsonObject = jsonObject.getJSONObject(nextKey);
            } catch (JSONException e) {
                jsonObject = null;
            }
        }
        if(jsonObject != null) {
            if(jsonObject.has("content")) {
                JSONObject contentObject;

                try {
                    contentObject = jsonObject.getJSONObject("content");
                } catch (JSONException e) {
                    contentObject = null;
                }
                // Called even when "content" is not an object. The deserializer then gets null and
                // returns a new object with no fields set.
                DataObjectContentRefactored content = transformJsonToContentObject(contentObject);
                if (contentObject != null && contentObject.has("meta")) {
                    JSONObject contentMeta;
                    try {
                        contentMeta = contentObject.getJSONObject("meta");
                    } catch (JSONException e) {
                        contentMeta = null;
                    }

                    if (contentMeta != null)
                        content.setMeta(transformJsonToMetaObject(contentMeta));
                }
                resultDO.setContent(content);
            }

            if(jsonObject.has("items") || jsonObject.has("rows")) {
                // "items" is tried first, and "rows" only when "items" is missing or not an array.
                // If both are arrays, "rows" is ignored.
                try {
                    items = jsonObject.getJSONArray("items");
                } catch (JSONException e) {
                    try {
                        items = jsonObject.getJSONArray("rows");
                    } catch (JSONException e1) {
                        items = null;
                    }
                }

                if(items != null) {
                    // Each entry goes through the same recursive method, so it must itself be a
                    // type-keyed object. Entries that are not objects are skipped, and children
                    // keep array order.
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            elements = items.getJSONObject(i);
                        } catch (JSONException e) {
                            elements = null;
                        }
                        if (elements != null) {
                            DataObjectRefactored ell = transformJsonToDataObject(elements);
                            resultDO.addChild(ell);
                        }
                    }
                }
            }

            if(jsonObject.has("meta")) {

                JSONObject meta;

                try {
                    meta = jsonObject.getJSONObject("meta");
                } catch (JSONException e) {
                    meta = null;
                }

                if (meta != null) {
                    DataObjectMetaRefactored dataObjectMeta = transformJsonToMetaObject(meta);
                    resultDO.setMeta(dataObjectMeta);
                }
            }
        }

        return resultDO;
    }

    /**
     * Index of the first equal entry in DataObjectRefactored.types, or -1 if none matches. With
     * types {"list","teaser"}, the key "teaser" gives 1.
     */
    private static int getTypeOfDataObject(String typeString) {
        int result = -1;

        String[] types = DataObjectRefactored.types;
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(typeString)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * If the reflective build throws, the result stays null. Each entry under "external" is added
     * with its getString text, which also turns numbers and booleans into strings.
     */
    private static DataObjectContentRefactored transformJsonToContentObject(JSONObject jsonObject) {
        DataObjectContentRefactored newObject = null;
        try {
            Deserializer<DataObjectContentRefactored> deserializer = new Deserializer<>();
            newObject = deserializer.deserializeObjectToSuperClass(jsonObject, DataObjectContentRefactored.class);
        } catch (IllegalAccessException | InstantiationException | JSONException e) {
        }

        if(jsonObject != null && jsonObject.has("external")) {
            JSONObject external;
            try {
                external = jsonObject.getJSONObject("external");
            } catch (JSONException e) {
                external = null;
            }
            if (external != null) {
                Iterator<String> iterator = external.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    String meta;
                    try {
                        meta = external.getString(key);
                    } catch (JSONException e) {
                        meta = null;
                    }
                    if( key != null && meta != null ) {
                        newObject.addExternalData(key,meta);
                    }
                }
            }
        }
        return newObject;
    }

    /**
     * After the reflective fill, the string entries of keywords, access_groups, region_names and
     * region_ids go into their lists. The object entries of badges become nested maps. Entries of
     * any other kind are ignored: non-strings in the four lists and strings in badges.
     */
    private static DataObjectMetaRefactored transformJsonToMetaObject(JSONObject jsonObject) {
        DataObjectMetaRefactored newObject = null;
        try {
            Deserializer<DataObjectMetaRefactored> deserializer = new Deserializer<>();
            newObject = deserializer.deserializeObjectToSuperClass(jsonObject, DataObjectMetaRefactored.class);
        } catch (IllegalAccessException | InstantiationException | JSONException e) {
        }

        String[] arrayTypes = {"keywords","access_groups","region_names","region_ids","badges"};
        for(String type:arrayTypes) {
            if(jsonObject.has(type)) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = jsonObject.getJSONArray(type);
                } catch (JSONException e) {
                }
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object object = null;
                        try {
                            object = jsonArray.get(i);
                        } catch (JSONException e) {
                        }
                        if (object != null && newObject != null) {
                            if (object instanceof String) {
                                switch (type) {
                                    case "keywords":
                                        newObject.addKeyword((String) object);
                                        break;
                                    case "access_groups":
                                        newObject.addAccess_Group((String) object);
                                        break;
                                    case "region_names":
                                        newObject.addRegion_name((String) object);
                                        break;
                                    case "region_ids":
                                        newObject.addRegion_id((String) object);
                                        break;
                                }
                            } else if (object instanceof JSONObject) {
                                switch (type) {
                                    // Each badges element becomes a map from badge name to its
                                    // properties. For example, [{"new":{"color":"red"}}] passes
                                    // {"new":{"color":"red"}} to addBadge, once per element. Names
                                    // whose value is not an object, or that have no readable
                                    // property, are left out. An element with none left adds
                                    // nothing.
                                    case "badges":
                                        Iterator<String> iterator = ((JSONObject) object).keys();
                                        HashMap<String, HashMap<String, String>> badges = new HashMap<>();
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            Object keyContent = null;

                                            try {
                                                keyContent = ((JSONObject) object).get(key);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (keyContent instanceof JSONObject) {

                                                HashMap<String, String> badgeDef = new HashMap<>();
                                                Iterator<String> contentKeyIterator = ((JSONObject) keyContent).keys();
                                                while (contentKeyIterator.hasNext()) {
                                                    String contentKey = contentKeyIterator.next();
                                                    String keyContentContent = null;
                                                    try {
                                                        keyContentContent = ((JSONObject) keyContent).getString(contentKey);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (keyContentContent != null) {
                                                        badgeDef.put(contentKey, keyContentContent);
                                                    }
                                                }
                                                if (!badgeDef.isEmpty()) {
                                                    badges.put(key, badgeDef);
                                                }
                                            }
                                        }
                                        if (!badges.isEmpty()) {
                                            newObject.addBadge(badges);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Each key of layout_position is added with its value as text, so {"main":2} adds "main"
        // with "2".
        if(jsonObject.has("layout_position")) {
            JSONObject object = null;
            try {
                object = jsonObject.getJSONObject("layout_position");
            } catch (JSONException e) {
            }
            if (object != null) {
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String dataString = null;
                    try {
                        dataString = object.getString(key);
                    } catch (JSONException e) {
                    }
                    if (dataString != null) {
                        newObject.addLayoutPosition(key, dataString);
                    }
                }
            }
        }
        return newObject;
    }

    /**
     * Creates T through its no-argument constructor and fills fields by name. The fields come from
     * T's direct superclass when that is not Object, otherwise from T itself; fields on other
     * levels are never filled. Non-null values are stored as getString text, so each matched field
     * must accept a String. A JSON null sets the field to null. A null JSON object returns the
     * instance unfilled.
     */
    private static class Deserializer<T> {
        T deserializeObjectToSuperClass(JSONObject jsonObject, Class<T> tClass) throws IllegalAccessException, InstantiationException, JSONException {
            T newObject = tClass.newInstance();
            Field[] resultDOClassFields;

            if(tClass.getSuperclass() != null && !tClass.getSuperclass().equals(Object.class)) {
                resultDOClassFields = tClass.getSuperclass().getDeclaredFields();
            } else {
                resultDOClassFields = tClass.getDeclaredFields();
            }
            for (Field fd:resultDOClassFields) {
                String fieldName = fd.getName();
                if(jsonObject != null) {
                    if(jsonObject.has(fieldName)) {
                        // Access is opened only for the write and then set back to what it was.
                        boolean accessible = fd.isAccessible();
                        fd.setAccessible(true);
                        if(jsonObject.isNull(fieldName)) {
                            fd.set(newObject,null);
                        } else {
                            String data = jsonObject.getString(fieldName);
                            fd.set(newObject, data);
                        }
                        fd.setAccessible(accessible);
                    }
                }
            }
            return newObject;
        }
    }
}
