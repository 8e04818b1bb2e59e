/*
 * Report payload with one text field; AppManager fills it with Build.MODEL.
 */
package app.melralor.params;

public class StringParams extends BaseParams {
	public String extra;
}
