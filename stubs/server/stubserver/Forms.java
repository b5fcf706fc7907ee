/*
 * Part of the stand-in for the portal's listings server (see ListingsServer): reads the request
 * bodies the app posts. A key given twice keeps its first value.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

class Forms {
	/**
	 * An application/x-www-form-urlencoded body, decoded leniently: '+' and %XX are decoded, any
	 * other byte is kept as is; the bytes are read as UTF-8.
	 */
	static Map<String, String> urlencoded(byte[] body) {
		Map<String, String> p = new LinkedHashMap<>();
		int start = 0;
		for (int i = 0; i <= body.length; i++) {
			if (i < body.length && body[i] != '&') continue;
			int eq = start;
			while (eq < i && body[eq] != '=') eq++;
			if (i > start) p.putIfAbsent(decode(body, start, eq), eq < i ? decode(body, eq + 1, i) : "");
			start = i + 1;
		}
		return p;
	}

	static String decode(byte[] b, int from, int to) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = from; i < to; i++) {
			if (b[i] == '%' && i + 2 < to && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
				out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
				i += 2;
			} else {
				out.write(b[i] == '+' ? ' ' : b[i]);
			}
		}
		return new String(out.toByteArray(), UTF_8);
	}

	/**
	 * A multipart/form-data body: text parts (UTF-8) go to the returned map, file parts (those with a
	 * filename) to files under their name, in order.
	 */
	static Map<String, String> multipart(byte[] body, String contentType, Map<String, List<byte[]>> files) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		bm.find();
		byte[] delimiter = ("\r\n--" + bm.group(1)).getBytes(ISO_8859_1);
		// A CRLF before the body lets the first delimiter be found like the others.
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		Map<String, String> p = new LinkedHashMap<>();
		int at = indexOf(b, delimiter, 0);
		while (at >= 0 && at + delimiter.length + 2 <= b.length && b[at + delimiter.length] != '-') {
			int headersStart = at + delimiter.length + 2;
			int bodyStart = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), headersStart) + 4;
			int end = indexOf(b, delimiter, bodyStart);
			if (bodyStart < 4 || end < 0) break;
			String headers = new String(b, headersStart, bodyStart - 4 - headersStart, UTF_8);
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				byte[] content = Arrays.copyOfRange(b, bodyStart, end);
				if (headers.contains("filename=")) files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(content);
				else p.putIfAbsent(name.group(1), new String(content, UTF_8));
			}
			at = end;
		}
		return p;
	}

	/** Index of needle in hay from from on, or -1. */
	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i + needle.length <= hay.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** The value of the named cookie the request carries, or null. */
	static String cookie(HttpExchange x, String name) {
		for (String header : x.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : header.split(";"))
				if (c.trim().startsWith(name + "=")) return c.trim().substring(name.length() + 1);
		return null;
	}
}
