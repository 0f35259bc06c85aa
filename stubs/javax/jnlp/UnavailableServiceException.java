// Stand-in for the Java Web Start host API (javax.jnlp): no JNLP client runs, so no service is available.
package javax.jnlp;

public class UnavailableServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnavailableServiceException(String message) {
        super(message);
    }
}
