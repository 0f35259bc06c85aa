// Stand-in for the Java Web Start host API (javax.jnlp): no JNLP client runs, so no service is available.
package javax.jnlp;

import java.net.URL;

public interface BasicService {
    URL getCodeBase();

    boolean showDocument(URL url);
}
