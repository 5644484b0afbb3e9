/*
 * Records whether an item still needs a server query, a full download or a patch.
 */
package com.elvorix.download;

public enum DownloadState {
	Unknow, Download, Patch

}
