/*
 * Exposes the app's custom C2D_MESSAGE permission name as a constant.
 */
package net.zalsarix.tv;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "net.zalsarix.tv.permission.C2D_MESSAGE";

	
	}

}
