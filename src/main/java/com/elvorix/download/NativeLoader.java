/*
 * Holds one package-wide flag, loaded, which starts as false.
 */
package com.elvorix.download;

final class NativeLoader {
	static boolean loaded = false;
}
