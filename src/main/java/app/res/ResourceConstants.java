/*
 * Holds one fixed integer resource identifier as a static constant.
 */
package app.res;

public abstract class ResourceConstants {

	public static final int resourceId = 2131886118;
	
}
