/*
 * Buffered byte stream that can also write strings, encoded with one charset, UTF-8 when none is
 * given.
 */
package com.elvorix.download;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public final class EncodingOutputStream extends BufferedOutputStream {
	final CharsetEncoder encoder;

	public EncodingOutputStream(OutputStream out, String encoding, int bufSize) {
		super(out, bufSize);
		encoding = (encoding == null || encoding.isEmpty()) ? "UTF-8" : encoding;
		encoder = Charset.forName(encoding).newEncoder();
	}

	public final EncodingOutputStream writeString(String in) throws IOException {
		ByteBuffer byteBuffer = encoder.encode(CharBuffer.wrap(in));
		// limit marks the end of the encoded bytes, since the backing array can be longer;
		// characters the charset cannot encode throw CharacterCodingException.
		super.write(byteBuffer.array(), 0, byteBuffer.limit());
		return this;
	}
}
