/*
 * Subclass of CloudFolderSelect that adds nothing; the base class supplies all behaviour.
 */
package dhq.filemanagerforandroid;

import dhq.base.CloudFolderSelect;

public class CloudFolder_Select extends CloudFolderSelect {
}
