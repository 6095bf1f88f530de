// Stand-in for the vendor's servers: reads multipart/form-data bodies (fields and files).
package standin.server;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;

final class Multipart {
    private Multipart() {
    }

    static void parse(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files)
            throws UnsupportedEncodingException {
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, "UTF-8");
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) {
                break;
            }
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attr(headers, "name");
            if (name != null) {
                if (attr(headers, "filename") != null) {
                    files.put(name, content);
                } else {
                    fields.put(name, new String(content, "UTF-8"));
                }
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        String lower = headers;
        int i = -1;
        String probe = key + "=\"";
        int from = 0;
        while ((i = lower.indexOf(probe, from)) >= 0) {
            char before = i == 0 ? ' ' : lower.charAt(i - 1);
            if (before == ' ' || before == ';') {
                int end = lower.indexOf('"', i + probe.length());
                return end < 0 ? null : lower.substring(i + probe.length(), end);
            }
            from = i + 1;
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
