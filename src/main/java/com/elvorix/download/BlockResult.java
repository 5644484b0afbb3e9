/*
 * Holds a status code and a message; they start as 0 and null.
 */
package com.elvorix.download;

public final class BlockResult {
	public int code;
	public String message;
}
