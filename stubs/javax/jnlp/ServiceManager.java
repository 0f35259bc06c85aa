// Stand-in for the Java Web Start host API (javax.jnlp): no JNLP client runs, so no service is available.
package javax.jnlp;

public final class ServiceManager {

    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException(name);
    }

    /** null: the program does not run under Java Web Start. */
    public static String[] getServiceNames() {
        return null;
    }
}
