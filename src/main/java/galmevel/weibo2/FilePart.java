/*
 * Wraps the bytes as given; SinaHttpClient.signAndUpload writes them unchanged as the multipart
 * file body.
 */
package galmevel.weibo2;

/**
 * The picture of a multipart upload.
 */
public final class FilePart {

    private byte[] bytes;

    public FilePart(byte[] bytes) {
        this.bytes = bytes;
    }

    public final byte[] getBytes() {
        return bytes;
    }
}
