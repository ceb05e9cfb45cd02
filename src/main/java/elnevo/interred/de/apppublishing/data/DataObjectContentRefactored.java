/*
 * Adds a meta reference and a map of external string data to the base content; getExternalData
 * returns null for absent keys, and re-adding a key overwrites it.
 */
package elnevo.interred.de.apppublishing.data;

import java.util.HashMap;

public class DataObjectContentRefactored extends BaseDataObjectContentRefactored{

	private DataObjectMetaRefactored meta;
	private HashMap<String, String> externalData = new HashMap<>();


	public DataObjectMetaRefactored getMeta() {
		return meta;
	}

	public void setMeta(DataObjectMetaRefactored meta) {
		this.meta = meta;
	}

	public String getExternalData(String key) {
		return externalData.get(key);
	}

	public void addExternalData(String key, String value) {
		this.externalData.put(key, value);
	}

}
