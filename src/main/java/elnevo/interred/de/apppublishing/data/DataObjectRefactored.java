/*
 * A node in a content tree. Each node has an int type, optional meta and content, a child list and
 * a back link to its parent. addChild keeps the parent link in step when children are attached one
 * by one. The type constants are indexes into the types array, which gives each type's string
 * name.
 */
package elnevo.interred.de.apppublishing.data;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

public class DataObjectRefactored implements Serializable {

	private ArrayList<DataObjectRefactored> children;
	private int type;

	public static final int TYPE_SLOT = 0;
	public static final int TYPE_NAVIGATION = 1;
	public static final int TYPE_MAP = 2;
	public static final int TYPE_SEPARATOR = 3;
	public static final int MEDIA_ITEMS = 4;
	public static final int TYPE_OVERLINE = 5;
	public static final int TYPE_HEADLINE = 6;
	public static final int TYPE_TEASER = 7;
	public static final int TYPE_RESSORT = 8;
	public static final int TYPE_MAINTEXT = 9;
	public static final int TYPE_LOCATION = 10;
	public static final int TYPE_MEDIA_ITEM = 11;
	public static final int TYPE_DATETIME = 12;
	public static final int TYPE_KEY = 13;
	public static final int TYPE_VALUE = 14;
	public static final int TYPE_INCLUDE = 15;
	public static final int TYPE_LINK = 16;
	public static final int TYPE_NAVIGATION_ITEM = 17;
	public static final int TYPE_CAPTION = 18;
	public static final int TYPE_ADVERTISEMENT = 19;
	public static final int TYPE_INLINE = 20;
	public static final int TYPE_WEATHER = 21;
	public static final int TYPE_WEATHER_LOCATION = 22;
	public static final int TYPE_CREDIT_ITEM = 23;
	public static final int TYPE_ARTICLE_MEDIA_ITEM = 24;
	public static final int TYPE_ROWS = 25;
	public static final int TYPE_MEDIA_ITEMS = 26;
	public static final int TYPE_CREDITS = 27;
	public static final int TYP_BOX_ITEM = 28;
	public static final int TYPE_TWITTER = 29;
	public static final int TYPE_INPUT = 30;
	public static final int TYPE_POPUP = 31;

	private DataObjectRefactored parent;
	private DataObjectMetaRefactored meta;
	private DataObjectContentRefactored content;
	/**
	 * Entries line up with the constants by position, for example types[TYPE_HEADLINE] is
	 * types[6], "headline". TYPE_MEDIA_ITEMS (26) maps to "slot_media_item" and TYP_BOX_ITEM (28)
	 * to "slot_box_item". Inserting or reordering an entry shifts every later mapping.
	 */
	public static final String[] types = {"slot", "navigation", "map", "separator", "media_items", "overline", "headline", "teaser", "ressort", "maintext", "location", "media_item", "datetime",
			"key", "value", "include", "link", "navigation_item", "caption", "advertisement", "inline", "weather", "weather_location", "credit_item", "article_media_item", "rows", "slot_media_item", "credits", "slot_box_item", "twitter", "input", "slot_popup"};

	/**
	 * The field is always null at this point, so every new node starts with an empty child list.
	 */
	public DataObjectRefactored(){
		if(this.children == null){
			this.children = new ArrayList<>();
		}
	}


	@Nullable
	public ArrayList<DataObjectRefactored> getChildren() {
		return children;
	}

	/**
	 * Sets the child's parent before appending it; the same child can be added twice.
	 */
	public void addChild(DataObjectRefactored child){
		child.setParent(this);
		this.children.add(child);
	}

	/**
	 * contains and remove use Object equality here, so only this exact instance is found. The
	 * removed child's parent field still points to this node.
	 */
	public boolean removeChild(DataObjectRefactored child){
		boolean contains = this.children.contains(child);

		if(contains){
			this.children.remove(child);
		}

		return contains;
	}

	public void setContent(DataObjectContentRefactored content) {
		this.content = content;
	}

	@Nullable
	public DataObjectContentRefactored getContent() {
		return content;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Nullable
	public DataObjectMetaRefactored getMeta() {
		return this.meta;
	}

	public void setMeta(DataObjectMetaRefactored meta) {
		this.meta = meta;
	}

	public void setParent(DataObjectRefactored parent){
		this.parent = parent;
	}

	public DataObjectRefactored getParent(){
		return this.parent;
	}

	/**
	 * Copies the given list into a new ArrayList, so later changes to the caller's list do not
	 * affect this node. Null is ignored and keeps the current children. Parent links of the new
	 * children are not set.
	 */
	public void setChildren(ArrayList<DataObjectRefactored> children){
		if(children != null){
			this.children = new ArrayList<>(children);
		}
	}

	@Override
	public int hashCode(){
		// Starts from the type and adds the whole child list's hash once per child, giving type +
		// n × children.hashCode(), wrapping on int overflow. ArrayList.hashCode recurses into
		// every child, so the cost grows with the subtree.
		int type = this.type;

		for(int i = 0; i < this.children.size(); i++){
			type += this.children.hashCode();
		}

		// Only leaves add content and meta. Example: a type 6 leaf with meta and no content hashes
		// to 6 + 3424530 = 3424536.
		if(this.children.size() == 0){
			if(this.content != null){
				type += this.content.hashCode();
			}

			if(this.meta != null){
				type += 3424530;
			}
		}

		return type;
	}


}
