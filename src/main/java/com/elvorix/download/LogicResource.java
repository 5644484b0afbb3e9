/*
 * Extends DownloadInfo with the version and patch data DownloadTask uses to choose between a full
 * download and a patch. The server reply fills the patch fields, and getPatchDownload turns them
 * into a separate DownloadInfo.
 */
package com.elvorix.download;

import java.io.File;

public final class LogicResource extends DownloadInfo {
    public String resourceName;
    public int patchVersion;
    public int currentVersion;
    public DownloadState state;
    public String zipMd5;
    protected String patchMd5;
    protected long size;
    protected String patchPath;
    public long zipSize;
    protected File patchFile;
    private DownloadInfo cachedItem = null;

    public LogicResource(String resourceName, String url, File file,
                         long fileSize, String md5, int currentVersion, int patchVersion,
                         String zipMd5) {
        super(url, file, fileSize, md5);
        this.resourceName = resourceName;
        this.patchVersion = patchVersion;
        this.currentVersion = currentVersion;
        this.state = DownloadState.Unknow;
        this.zipMd5 = zipMd5;
    }

    /**
     * Built on the first call and cached, so later changes to patchPath, sizes or md5s are not
     * reflected. With a zipMd5 the zip size and md5 are used, otherwise the patch ones.
     */
    public final DownloadInfo getPatchDownload() {
        if (this.cachedItem == null) {
            final boolean hasZip = (this.zipMd5 != null) && !this.zipMd5.isEmpty();
            this.cachedItem = new DownloadInfo(this.patchPath, this.patchFile, hasZip ? this.zipSize : this.size,
                    hasZip ? this.zipMd5 : this.patchMd5);
        }
        return this.cachedItem;
    }
}
