/*
 * Holds a logic table's version and node list, read from and written to the JSON in the class
 * comment. parse replaces both from text, and loadFromString and loadFromStream feed it. saveTo
 * writes the same fields back. collectNodes diffs this table against a base table by path and md5.
 * The two finders search linearly and return the first match, or null.
 */
package com.elvorix.download;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logic table (.lvl), as JSON:
 * {"version":N,"nodes":[{"type":"NativeLibrary","path":"lib/arm64-v8a/libgame.so","md5":"..","version":N,"size":n,"zip":""}]}
 */
public class LogicTable {
	private int version;
	private List<LogicNode> nodes = new ArrayList<LogicNode>();

	public int getVersion() {
		return version;
	}

	public void parse(String text) throws JSONException {
		JSONObject root = new JSONObject(text);
		version = root.getInt("version");
		JSONArray array = root.getJSONArray("nodes");
		// If a later node fails to parse, version is already overwritten and nodes holds only the
		// entries read before it.
		nodes.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			LogicNode node = new LogicNode();
			// valueOf needs the exact name Dex or NativeLibrary; any other text throws
			// IllegalArgumentException, which is not a JSONException.
			node.type = LogicNode.Type.valueOf(item.getString("type"));
			node.path = item.getString("path");
			node.md5 = item.getString("md5");
			node.version = item.getInt("version");
			node.size = item.getLong("size");
			// optString turns an absent zip key into an empty string instead of throwing.
			node.zipName = item.optString("zip");
			nodes.add(node);
		}
	}

	public void loadFromString(String text) throws JSONException {
		parse(text);
	}

	public void loadFromStream(InputStream in) throws IOException, JSONException {
		StringWriter text = new StringWriter();
		// readStream decodes the bytes as UTF-8 and closes the stream.
		AssetReader.readStream(in, text);
		parse(text.toString());
	}

	public void saveTo(File file) throws IOException {
		String text;
		try {
			JSONArray array = new JSONArray();
			for (LogicNode node : nodes) {
				array.put(new JSONObject().put("type", node.type.name()).put("path", node.path)
						.put("md5", node.md5).put("version", node.version).put("size", node.size)
						.put("zip", node.zipName));
			}
			text = new JSONObject().put("version", version).put("nodes", array).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
		Writer writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/**
	 * Adds to out every node, or with a base table only the nodes that base lacks or holds with
	 * another md5.
	 */
	public void collectNodes(LogicTable base, List<LogicNode> out) {
		for (LogicNode node : nodes) {
			// Nodes are matched by path; if base has several nodes with that path, only the first
			// is compared.
			LogicNode old = (base == null) ? null : base.findNodeByName(node.path);
			if (base == null || old == null || !old.md5.equals(node.md5)) {
				out.add(node);
			}
		}
	}

	public LogicNode findNodeByMd5(String md5) {
		for (LogicNode node : nodes) {
			if (node.md5.equals(md5)) {
				return node;
			}
		}
		return null;
	}

	public LogicNode findNodeByName(String path) {
		for (LogicNode node : nodes) {
			if (node.path.equals(path)) {
				return node;
			}
		}
		return null;
	}
}
