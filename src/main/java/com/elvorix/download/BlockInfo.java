package com.elvorix.download;

import java.io.File;

/**
 * One byte range of a download: bytes start..end of url go to blockFile, then into targetFile.
 */
final class BlockInfo {
	File targetFile;
	File blockFile;
	String url;
	/**
	 * Fields are set directly; nothing here checks that start is at most end.
	 */
	long start;
	long end;
}
