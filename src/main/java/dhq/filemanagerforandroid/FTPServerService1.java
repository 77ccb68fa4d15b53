/*
 * Subclass of FTPServerService that adds nothing; the base class supplies all behaviour.
 */
package dhq.filemanagerforandroid;

import dhq.base.FTPServerService;

public class FTPServerService1 extends FTPServerService {
}
