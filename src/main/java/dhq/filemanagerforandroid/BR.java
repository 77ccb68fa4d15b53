/*
 * Holds three fixed integer ids, 0 to 2, as public constants.
 */
package dhq.filemanagerforandroid;

public class BR {
  public static final int _all = 0;
  public static final int ClickRequest = 1;
  public static final int TEVM = 2;
}
