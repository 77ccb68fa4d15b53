/*
 * Empty class with no fields or methods of any kind.
 */
package dhq.filemanagerforandroid;

public class DataBindingTriggerClass {

}
