/*
 * Reuses the inherited web publish screen unchanged under this package.
 */
package dhq.filemanagerforandroid;

import dhq.base.SetASPublishByWebInterface;

public class SetASPublishByWeb extends SetASPublishByWebInterface {

}
