package com.elvorix.download;

/**
 * One file of a logic table: its path in the package (for example lib/arm64-v8a/libgame.so), md5
 * (lowercase hex), version, size in bytes, and zipName: the md5 of the node's zip, which the launcher
 * passes on as LogicResource.zipMd5 ("" when it is not zipped).
 */
public class LogicNode {
	public enum Type {
		Dex, NativeLibrary
	}

	public Type type;
	public String path;
	public String md5;
	public int version;
	public long size;
	/**
	 * "" also when the table has no zip field, since LogicTable reads it with optString.
	 */
	public String zipName;
}
