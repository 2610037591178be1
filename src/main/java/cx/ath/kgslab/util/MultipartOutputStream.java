package cx.ath.kgslab.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

/**
 * Writes a multipart/form-data body (RFC 7578): each part opens with its boundary line and
 * headers, and the body closes with the boundary followed by "--". Lines end in CRLF.
 */
public class MultipartOutputStream extends FilterOutputStream {

    private String boundary = null;

    public MultipartOutputStream(OutputStream out, String boundary) {
        super(out);
        this.boundary = boundary;
    }

    /**
     * A random boundary, long enough not to occur in the parts.
     */
    public static String createBoundary() {
        return "----" + Long.toHexString(System.currentTimeMillis())
                + Long.toHexString(new Random().nextLong());
    }

    /**
     * A connection ready to post a body and read the reply, bypassing caches.
     */
    public static URLConnection createConnection(URL url) throws IOException {
        URLConnection urlConn = url.openConnection();
        urlConn.setDoOutput(true);
        urlConn.setDoInput(true);
        urlConn.setUseCaches(false);
        return urlConn;
    }

    public static String getContentType(String boundary) {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeField(String name, String value, String charset) throws IOException {
        writePart("form-data; name=\"" + name + "\"\r\n", value.getBytes(charset));
    }

    public void writeField(String name, String value) throws IOException {
        writeField(name, value, "UTF-8");
    }

    public void writeFile(String name, String mimeType, String fileName, byte[] data)
            throws IOException {
        writePart("form-data; name=\"" + name + "\"; filename=\"" + fileName
                + "\"\r\nContent-Type: " + mimeType + "\r\n", data);
    }

    public void close() throws IOException {
        this.out.write(("--" + this.boundary + "--\r\n").getBytes("UTF-8"));
        super.close();
    }

    private void writePart(String disposition, byte[] data) throws IOException {
        this.out.write(("--" + this.boundary + "\r\nContent-Disposition: " + disposition + "\r\n")
                .getBytes("UTF-8"));
        this.out.write(data);
        this.out.write("\r\n".getBytes("UTF-8"));
    }
}
