/*
 * Integer ids for the data binding variables used in layout expressions.
 */
package dhq.txtutils;

public class BR {
  public static final int _all = 0;
  public static final int ClickRequest = 1;
  public static final int TEVM = 2;
}
