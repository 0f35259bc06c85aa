package soltevan.calculator.util;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

import soltevan.calculator.gui.PurchaseDialog;
import soltevan.license.LicenseServer;

/**
 * Product details and edition checks; the product's values are set by its subclass (LicenseSMC)
 */
public class License {

    /** the free edition's line limit */
    public static final int MAX_FREE_EQ = 20;

    /**
     * These are set by the product's subclass; until then they hold null, 0 or false.
     */
    public static Version version;
    public static boolean versionMajor;
    public static String productName;
    public static String fileExtension;
    public static String pCode;
    public static String sCode;
    public static int MAX_FREE_PRECISION;
    public static int MAX_STANDARD_PRECISION;
    public static String executableName;
    public static String CONTACT_URL;
    public static String UPDATE_URL;
    public static String PRODUCT_URL;
    public static String BUY_URL;
    public static String POPUP_URL;
    public static String HELP_URL;
    public static String FACEBOOK_URL;
    public static String COMPARE_URL;
    public static String FREE_DOWNLOAD_URL;
    public static String WHATS_NEW_BLOG_URL;
    public static String prefix;

    private static boolean hasProVersion;
    private static boolean sandBox;

    /** set once the licence server has accepted a serial number */
    private static boolean registered = false;
    /**
     * Makes isFreeEdition send the saved serial to the server only on its first call.
     */
    private static boolean savedSerialChecked = false;

    public static String productName() {
        return productName;
    }

    public static String fileExtension() {
        return fileExtension;
    }

    public static Version version() {
        return version;
    }

    public static boolean isVersionMajor() {
        return versionMajor;
    }

    public static void setHasProVersion(boolean hasProVersion) {
        License.hasProVersion = hasProVersion;
    }

    public static void setSandBox(boolean sandBox) {
        License.sandBox = sandBox;
    }

    private static String osName() {
        // Lowercased so the prefix checks below ignore case.
        return System.getProperty("os.name").toLowerCase();
    }

    public static boolean isMacOS() {
        return osName().startsWith("mac");
    }

    public static boolean isWinOS() {
        return osName().startsWith("windows");
    }

    public static boolean isLinuxOS() {
        return osName().startsWith("linux");
    }

    public static boolean isSMC() {
        // Constant first, so a null prefix gives false rather than throwing.
        return "SMC".equals(prefix);
    }

    public static boolean isGC3() {
        return "GC3".equals(prefix);
    }

    public static boolean isWebstart() {
        return Webstart.isRunning();
    }

    /**
     * Asks the licence server about the serial number; when it is accepted, it is kept in the settings
     * 
     * @return true only when the licence server accepted the serial number
     */
    public static boolean checkSerial(String serial) {
        // A rejected serial is not saved and leaves registered as it was; once true, registered
        // never goes back to false.
        if (!LicenseServer.isValid(serial))
            return false;
        registered = true;
        Config.getInstance().setSerialNumber(serial);
        return true;
    }

    /**
     * @return true unless the licence server has accepted a serial number (a saved one is asked about again once)
     */
    public static boolean isFreeEdition() {
        if (!savedSerialChecked) {
            // Set before the check, so a rejected or failing serial is not asked about again on
            // later calls.
            savedSerialChecked = true;
            String serial = Config.getInstance().getSerialNumber();
            // With nothing saved, the server is not asked.
            if (!serial.isEmpty())
                checkSerial(serial);
        }
        return !registered;
    }

    public static boolean isLimitedEdition() {
        // The same check as isFreeEdition; there is no separate limited state.
        return isFreeEdition();
    }

    public static void purchase() {
        openURL(BUY_URL);
    }

    public static void showComparePage() {
        openURL(COMPARE_URL);
    }

    public static void showWhatsNewBlog() {
        openURL(WHATS_NEW_BLOG_URL);
    }

    /**
     * Shows the purchase dialog in the free edition
     */
    public static void popup() {
        // Registered users never see the dialog.
        if (isFreeEdition())
            PurchaseDialog.getInstance().setVisible(true);
    }

    /**
     * Opens the address in the system browser, or tells it where none opens
     */
    public static void openURL(String url) {
        try {
            // Any failure, such as a malformed address or no desktop browsing, falls back to a
            // dialog that shows the address.
            if (isWebstart())
                Webstart.openURL(url);
            else
                Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(Util.getDialogOwner(), "Please visit " + url, productName(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
