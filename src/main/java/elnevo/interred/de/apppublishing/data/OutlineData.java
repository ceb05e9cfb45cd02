/*
 * Pairs an outline title with an int destination and sorts by title.
 */
package elnevo.interred.de.apppublishing.data;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class OutlineData implements Serializable, Comparable<OutlineData>{

	private String title;
	private int destination;

	public String getTitle(){
		return this.title;
	}

	public int getDestination(){
		return this.destination;
	}

	public OutlineData(String title, int destination){
		this.title = title;
		this.destination = destination;
	}

	/**
	 * Uses String.compareTo, which is case-sensitive and compares UTF-16 code units; destination
	 * is ignored, and a null title throws NullPointerException.
	 */
	@Override
	public int compareTo(@NonNull OutlineData otherOutline) {
		return this.title.compareTo(otherOutline.title);
	}
}
