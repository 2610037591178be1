/*
 * Loads a saved drawing into the editor panel when the applet starts, and uploads the edited
 * drawing when the panel reports a save. init reads the applet parameters into the fields,
 * registers this applet as the panel's save listener, then downloads "upload/<encoded
 * page>/<name>.svg" (or ".svgz", gunzipped) relative to the code base. save posts a multipart form
 * to "upload.do" carrying the page, every extra parameter and the SVG file, then echoes the
 * server's reply. Both directions read the same name, page and compress fields, so save sees
 * defaults unless init ran first.
 */
package cx.ath.kgslab.svgeditor;

import cx.ath.kgslab.util.MultipartOutputStream;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JApplet;
import javax.swing.border.EtchedBorder;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MainApplet extends JApplet implements SaveListener {

    private MainPanel panel = new MainPanel();
    private String name = "default";
    private String page = "FrontPage";
    /**
     * Picks the file extension and gzip handling for both download and upload; only the exact
     * string "true" turns it on, so "TRUE" or "yes" leaves it false.
     */
    private boolean compress = false;
    /**
     * Charset used only when percent-encoding the page path of the download URL; save does not
     * read it.
     */
    private String encoding = "UTF-8";
    /**
     * Raw "name=value" strings taken from param1, param2, ... in order; save sends each one as an
     * extra form field.
     */
    private List params = new ArrayList();

    public MainApplet() throws HeadlessException {
        super();
    }

    public void init() {
        panel.setBorder(new EtchedBorder());
        this.getContentPane().add(panel, BorderLayout.CENTER);
        panel.addSaveListener(this);

        String name = getParameter("name");
        if (name != null) {
            this.name = name;
        }

        String page = getParameter("page");
        if (page != null) {
            this.page = page;
        }
        
        String encoding = getParameter("encoding");
        if (encoding != null) {
            this.encoding = encoding;
        }

        String compress = getParameter("compress");
        if (compress != null) {
            this.compress = "true".equals(compress);
        }

        String param = null;
        // Reading stops at the first missing index: with param1, param2 and param4 set, param4 is
        // never read.
        for (int idx = 1; (param = getParameter("param" + idx)) != null; idx++) {
            params.add(param);
        }

        try {
            // Example: page "Foo Bar/Baz", name "default", compress off gives
            // "upload/Foo+Bar/Baz/default.svg" under the code base; the name and extension are
            // appended as given.
            URL url = new URL(this.getCodeBase(),
                    "upload/" + encodePath(this.page) + "/" + this.name + getExt());
            System.err.println("download : " + url.toString());
            InputStream is = url.openStream();
            // The gzip wrapper must sit between the connection and the InputSource so the parser
            // receives decompressed XML.
            if (this.compress) {
                is = new GZIPInputStream(is);
            }
            InputSource isrc = new InputSource(is);
            panel.load(isrc);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    private String getExt() {
        return this.compress ? ".svgz" : ".svg";
    }

    public void start() {
    }

    /**
     * Reached through the listener registered in init; any failure in connecting, writing or
     * reading the reply propagates to the caller.
     */
    public void save(String svg) throws Exception {
        URL url = new URL(getCodeBase(), "upload.do");
        System.out.println("upload : " + url.toString());
        String boundary = MultipartOutputStream.createBoundary();
        URLConnection urlConn = MultipartOutputStream.createConnection(url);
        urlConn.setRequestProperty("Accept", "*/*");
        urlConn.setRequestProperty("Content-Type",
                MultipartOutputStream.getContentType(boundary));
        urlConn.setRequestProperty("Connection", "Keep-Alive");
        urlConn.setRequestProperty("Cache-Control", "no-cache");

        MultipartOutputStream out =
                new MultipartOutputStream(urlConn.getOutputStream(), boundary);
        
        // The page goes out as the plain parameter text, not in the encoded form used for the
        // download path.
        out.writeField("page", this.page, "UTF-8");
        
        Iterator ite = this.params.iterator();
        while (ite.hasNext()) {
            String element = (String) ite.next();
            // Entries read name=value, split at the first '=': "a=b=c" sends "b=c" as the value,
            // and an entry without '=' sends an empty value.
            String[] nameValue = element.split("=", 2);
            String value = nameValue.length > 1 ? nameValue[1] : "";
            System.err.println("command : " + nameValue[0] + " / " + value);
            out.writeField(nameValue[0], value);
        }
        
        String fileName = this.name + getExt();
        byte[] buf = svg.getBytes("UTF-8");
        // When compressing, the gzip stream is closed before toByteArray so its trailer is in the
        // uploaded bytes.
        if (this.compress) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzos = new GZIPOutputStream(baos);
            gzos.write(buf);
            gzos.close();
            buf = baos.toByteArray();
        }
        out.writeFile("file", "text/xml", fileName, buf);

        // The multipart body must be closed before the response is read, because reading the input
        // stream completes the request.
        out.close();

        // Each response line is printed; the reader is closed in finally even when reading fails.
        BufferedReader in = null;
        try {
            in = new BufferedReader(
                    new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
            String line = "";
            while ((line = in.readLine()) != null) {
                System.out.println(line);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
    
    private String encodePath(String path) throws UnsupportedEncodingException {
        StringBuffer buf = new StringBuffer();
        return encodePath(path, buf).toString();
    }

    private StringBuffer encodePath(String path, StringBuffer buf) throws UnsupportedEncodingException {
        if (path != null) {
            path = path.trim();
            // Splitting on '/' skips empty segments and the value is trimmed first, so " /a//b/ "
            // becomes "a/b" and a null or blank page gives "".
            StringTokenizer tokens = new StringTokenizer(path, "/");
            while (tokens.hasMoreTokens()) {
                this.encode(tokens.nextToken(), buf);
                if (tokens.hasMoreTokens()) {
                    buf.append('/');
                }
            }
        }
        return buf;
    }

    /**
     * 設定されているエンコーディングで文字列をURLエンコードし、'%'を取り除いた結果をバッファに追加する。
     * 文字列がnullの場合はなにもしない。
     * 
     * @param text エンコードする文字列。
     * @param buf 結果を追加する{@link StringBuffer}。
     * @return 引数の{@link StringBuffer}。
     * @throws UnsupportedEncodingException
     */
    private StringBuffer encode(String text, StringBuffer buf) throws UnsupportedEncodingException {

        if (text != null) {

            text = text.trim();

            // trim 処理した値でエンコードする。
            String converted = URLEncoder.encode(text, this.encoding);

            // エンコード結果から'%'を取り除く
            StringTokenizer tokens = new StringTokenizer(converted, "%");
            // Example: "a&b" encodes to "a%26b" and leaves as "a26b", and "100%" becomes "10025";
            // a space becomes '+'.
            while (tokens.hasMoreTokens()) {
                buf.append(tokens.nextToken());
            }
        }

        return buf;
    }
}
