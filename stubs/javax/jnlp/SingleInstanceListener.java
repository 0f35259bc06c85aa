// Stand-in for the Java Web Start host API (javax.jnlp): no JNLP client runs, so no service is available.
package javax.jnlp;

public interface SingleInstanceListener {
    void newActivation(String[] params);
}
