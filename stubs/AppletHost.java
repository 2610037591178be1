/*
 * Stand-in for a browser's applet host, which no longer exists: creates the real MainApplet,
 * gives it a code base and the parameters from name=value arguments, shows it in a window and
 * calls init() then start(). The code base is the setting "codebase", by default the upload
 * server stand-in at http://localhost:<port>/.
 */

import cx.ath.kgslab.svgeditor.MainApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;

public class AppletHost {

    public static void main(String[] args) throws Exception {
        URL codeBase = new URL(System.getProperty("codebase",
                "http://localhost:" + Integer.getInteger("port", 8080) + "/"));
        open(codeBase, args).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public static JFrame open(final URL codeBase, String[] args) {
        final Properties params = new Properties();
        for (int idx = 0; idx < args.length; idx++) {
            int eq = args[idx].indexOf('=');
            params.setProperty(args[idx].substring(0, eq), args[idx].substring(eq + 1));
        }
        MainApplet applet = new MainApplet();
        applet.setStub(new AppletStub() {

            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return codeBase;
            }

            public URL getCodeBase() {
                return codeBase;
            }

            public String getParameter(String name) {
                return params.getProperty(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        JFrame frame = new JFrame("SVG editor");
        frame.getContentPane().add(applet);
        frame.setSize(800, 600);
        applet.init();
        frame.setVisible(true);
        applet.start();
        return frame;
    }
}
