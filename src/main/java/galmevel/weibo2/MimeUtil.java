/*
 * Picks the Content-Type for uploaded pictures in both HttpRequest and SinaHttpClient.
 */
package galmevel.weibo2;

public final class MimeUtil {

    // By the file name's extension; unknown ones are sent as binary.
    public static String getMimeType(String fileName) {
        // Lowercasing makes the match ignore case, so "A.JPG" gives image/jpeg; a null name gives
        // application/octet-stream.
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".png"))
            return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
            return "image/jpeg";
        if (name.endsWith(".gif"))
            return "image/gif";
        return "application/octet-stream";
    }

    private MimeUtil() {
    }
}
