package cx.ath.kgslab.svgeditor;

/**
 * Receives the SVG document that the Save button builds.
 */
public interface SaveListener {

    public void save(String svg) throws Exception;
}
