/*
 * Part of the stand-in for the app's API server and for the video service: reads the
 * multipart/form-data bodies of the uploads (photo, avatar, video).
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A multipart/form-data reader: splits a body at its boundary into parts by name.
 */
final class Multipart {

	/**
	 * One part of the body: its form name, the file name when it is a file, its content type
	 * and its bytes.
	 */
	static final class Part {
		String name;
		String filename;
		String type;
		byte[] data;

		/**
		 * @return the part's bytes as UTF-8 text.
		 */
		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private Multipart() {
	}

	/**
	 * Splits a multipart/form-data body.
	 *
	 * @param contentType the request's Content-Type header, which names the boundary
	 * @param body the whole request body
	 * @return the parts by form name, in body order; null when the body is not multipart
	 */
	static Map<String, Part> parse(String contentType, byte[] body) {
		Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
		if (boundary == null || !contentType.startsWith("multipart/form-data") || !boundary.find()) {
			return null;
		}
		byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blank, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			Part part = new Part();
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					Matcher name = NAME.matcher(line);
					Matcher filename = FILENAME.matcher(line);
					part.name = name.find() ? name.group(1) : null;
					part.filename = filename.find() ? filename.group(1) : null;
				} else if (lower.startsWith("content-type:")) {
					part.type = line.substring("content-type:".length()).trim();
				}
			}
			// The part's data ends with the CRLF that comes before the next delimiter.
			part.data = Arrays.copyOfRange(body, headersEnd + blank.length, Math.max(headersEnd + blank.length, next - 2));
			if (part.name != null) {
				parts.put(part.name, part);
			}
			at = next;
		}
		return parts;
	}

	/**
	 * @return the first index of needle in haystack at or after from, or -1.
	 */
	private static int indexOf(byte[] haystack, byte[] needle, int from) {
		outer:
		for (int i = from; i <= haystack.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (haystack[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
