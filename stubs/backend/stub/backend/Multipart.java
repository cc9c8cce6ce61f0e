/*
 * Stand-in for the news API server: a reader for multipart/form-data bodies (string fields and
 * file parts), as sent by the app's postFile for register and edit_userinfo.
 */
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

final class Multipart {

	private Multipart() {
	}

	/** Fills fields and files from the body; false when it is not well formed. */
	static boolean parse(byte[] body, String boundary, Map<String, String> fields, Map<String, Api.Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		if (pos < 0)
			return false;
		while (true) {
			pos += delim.length;
			// "--" after a delimiter ends the body
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')
				return true;
			pos = skipLine(body, pos);
			int next = indexOf(body, delim, pos);
			if (pos < 0 || next < 0)
				return false;
			// the part ends with CRLF before the next delimiter
			int end = next >= 2 && body[next - 2] == '\r' ? next - 2 : next;
			if (!part(Arrays.copyOfRange(body, pos, Math.max(pos, end)), fields, files))
				return false;
			pos = next;
		}
	}

	private static boolean part(byte[] p, Map<String, String> fields, Map<String, Api.Upload> files) {
		int sep = indexOf(p, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		if (sep < 0)
			return false;
		String head = new String(p, 0, sep, StandardCharsets.UTF_8);
		byte[] data = Arrays.copyOfRange(p, sep + 4, p.length);
		String name = null, filename = null, type = null;
		for (String line : head.split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = attr(line, "name");
				filename = attr(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				type = line.substring(13).trim();
			}
		}
		if (name == null)
			return false;
		if (filename != null) {
			Api.Upload up = new Api.Upload();
			up.filename = filename;
			up.contentType = type;
			up.data = data;
			files.put(name, up);
		} else {
			// Text fields are always decoded as UTF-8; a charset named in the part's Content-Type
			// or sent in a _charset_ field has no effect.
			fields.put(name, new String(data, StandardCharsets.UTF_8));
		}
		return true;
	}

	/** The value of attribute key="value" in a header line, or null. */
	private static String attr(String line, String key) {
		for (String piece : line.split(";")) {
			String[] kv = piece.trim().split("=", 2);
			if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(key)) {
				String v = kv[1].trim();
				// Only the enclosing quotes are removed; a backslash escape inside a quoted value,
				// which multipart/form-data header parameters may carry, is kept as it is.
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
					v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int skipLine(byte[] b, int from) {
		for (int i = from; i + 1 < b.length; i++)
			if (b[i] == '\r' && b[i + 1] == '\n')
				return i + 2;
		return -1;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		if (from < 0)
			return -1;
		outer: for (int i = from; i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (b[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
