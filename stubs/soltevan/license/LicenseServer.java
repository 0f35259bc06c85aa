// Stand-in for the vendor's licence server: it refuses every serial number, so the program stays the free edition.
package soltevan.license;

public class LicenseServer {

    /** @return whether the licence server accepts the serial number: never */
    public static boolean isValid(String serial) {
        return false;
    }
}
