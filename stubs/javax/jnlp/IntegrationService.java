// Stand-in for the Java Web Start host API (javax.jnlp): no JNLP client runs, so no service is available.
package javax.jnlp;

public interface IntegrationService {
    boolean removeShortcuts();

    boolean requestShortcut(boolean onDesktop, boolean inMenu, String subMenu);
}
