/*
 * Wraps the Java Web Start (JNLP) services the app uses: opening a page in the browser, checking
 * where the app was launched from, routing later launches to the running instance, and managing
 * shortcuts. Each call looks up its service through ServiceManager; isRunning tells whether that
 * runtime is present at all.
 */
package soltevan.calculator.util;

import java.net.MalformedURLException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.IntegrationService;
import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JOptionPane;

import soltevan.calculator.MainApplication;

public class Webstart {

    public static void openURL(String url) throws MalformedURLException {
        try {

            // Outside Web Start the lookup fails and the page is simply not opened; only a
            // malformed URL reaches the caller.
            BasicService basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
            basicService.showDocument(new URL(url));
        } catch (UnavailableServiceException e) {
            e.printStackTrace();
        }
    }


    /**
     * exits unless the code base host belongs to the vendor's website
     */
    public static void verifyHost() {
        System.out.println("Webstart verifying...");
        try {

            BasicService basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");

            // The host is the server the JNLP came from; a host not ending in the expected domain
            // gets an error dialog and exit status 0.
            String domain = basicService.getCodeBase().getHost().toString();
            System.out.println(domain);

            if (!domain.endsWith("vendor.example")) {
                JOptionPane.showMessageDialog(null, "Invalid Website. Please visit www.vendor.example and find this application there.", "Invalid Website", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }


        } catch (UnavailableServiceException e) {
            System.out.println("failed:");
            e.printStackTrace();
        }
    }

    /**
     * forwards new webstart activations to the running application
     */
    public static void setupSingleInstance(final MainApplication app) {
        try {
            System.out.println("Setting up webstart single instance...");
            SingleInstanceListener instanceListener = new SingleInstanceListener() {
                // Runs when the app is launched again while already running, handing the new
                // arguments to this instance.
                public void newActivation(final String[] params) {
                 app.newActivation(params);
                }
            };

           SingleInstanceService si = (SingleInstanceService)
                        ServiceManager.lookup("javax.jnlp.SingleInstanceService");
           si.addSingleInstanceListener(instanceListener);

        } catch (UnavailableServiceException e) {
            e.printStackTrace();
        }

    }

    public static boolean isRunning() {
        try
        {
          // Without the javax.jnlp classes this fails with NoClassDefFoundError, which counts as
          // not running.
          return ServiceManager.getServiceNames() != null;
        }
        catch (NoClassDefFoundError e)
        {
          return false;
        }
    }

    /**
     * installs/removes the startup shortcut
     */
    public static void processStartup() throws Throwable {
        // Old shortcuts are removed first so the request replaces them; a desktop shortcut is
        // always requested, a menu one under Startup only with auto start on. Lookup failures
        // propagate to the caller.
        IntegrationService is;
        is = (IntegrationService) javax.jnlp.ServiceManager.lookup("javax.jnlp.IntegrationService");
        // remove any shortcuts
        is.removeShortcuts();
        // request shortcuts
        is.requestShortcut(true, Config.getInstance().isAutoStart(), "Startup");
    }

}
