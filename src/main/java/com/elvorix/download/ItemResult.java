/*
 * Package-private status pair; code starts at 0 and message at null until a caller fills them.
 */
package com.elvorix.download;

final class ItemResult {
	int code;
	String message;
}
