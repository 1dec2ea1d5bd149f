/*
 * Holds one theme resource identifier as a shared constant.
 */
package res.ids;

public abstract class ResourceIds {
	public static final int THEME_ID = 2131886187;
}
