/*
 * Declares a content screen driven by a NapController: a keyed data store and title, refresh and
 * display, and handlers for alert, script, form attach, storage and navigation parameter maps.
 */
package net.zalsarix.tv;

import java.util.HashMap;

public interface IntContent {

	public void setNap(NapController nap);

	public void setData(String key, Object value);
	public Object getData(String key);

	public void setTitle(String title);
	public String getTitle();

	public void refresh();

	public void showContent();
	public void showAlert(HashMap<String, Object> param);
	public void runJs(HashMap<String, Object> param);
	public void formattach(HashMap<String, Object> param);
	public void storageVar(HashMap<String, Object> param);

	public void go();
	public void performGo();
}
