/*
 * Maps each negative launch error code to the string key of its dialog message. The map is filled
 * once in the constructor, and a code with no entry, such as -8, gets null from get.
 */
package com.elvorix.common;

import java.util.HashMap;

/**
 * Launch error codes to the string keys of their dialog messages.
 */
final class ErrorMessageMap extends HashMap<Integer, String> {
	ErrorMessageMap(JamLauncher launcher) {
		put(-1, "ERR_MSG_WRITE");
		put(-2, "ERR_MSG_CONFIG");
		put(-3, "ERR_MSG_VERSION_FETCH");
		put(-4, "ERR_MSG_VERSION_PARSE");
		put(-5, "ERR_MSG_LVL_FETCH");
		put(-6, "ERR_MSG_LVL_PARSE");
		put(-7, "ERR_MSG_LOCAL_LVL");
		// The codes jump from -7 to -10 and leave more gaps further on, so only these fourteen
		// keys exist.
		put(-10, "ERR_MSG_START");
		put(-11, "ERR_MSG_DOWNLOAD");
		put(-12, "ERR_MSG_PATCH");
		put(-13, "ERR_MSG_PATCH_QUERY");
		put(-16, "ERR_MSG_WIPE");
		put(-18, "ERR_MSG_ENVIRONMENT");
		put(-21, "ERR_MSG_SERVER_REFUSED");
	}
}
