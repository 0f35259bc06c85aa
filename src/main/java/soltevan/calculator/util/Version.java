/*
 * Holds a major.minor[.update] version number, parsed from text or given as ints, and compares,
 * prints and flattens it. Comparison and equality look only at major and minor.
 */
package soltevan.calculator.util;

public class Version {

    private int major, minor, update = 0;

    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public Version(int major, int minor, int update) {
        this.major = major;
        this.minor = minor;
        this.update = update;
    }

    public Version(String string) {
        string = string.trim();
        // version string like 2.12, or 4 (major)
        int p0 = string.indexOf('.');
        // "4" gives 4.0, "2.12" gives 2.12 and "1.2.3" gives update 3; text with a third dot makes
        // parseInt throw NumberFormatException.
        if (p0 == -1) {
            major = Integer.parseInt(string);
        } else {
            major = Integer.parseInt(string.substring(0, p0));
            string = string.substring(p0 + 1);
            p0 = string.indexOf('.');
            if (p0 == -1) {
                minor = Integer.parseInt(string);
            } else {
                minor = Integer.parseInt(string.substring(0, p0));
                update = Integer.parseInt(string.substring(p0 + 1));
            }
        }
    }

    public boolean isGreaterThan(Version otherVersion) {
        // 5.0 over 4.9 is true, 4.5 over 4.4 is true, and 4.4 over 4.4 is false.
        if (major < otherVersion.major) return false;
        if (major == otherVersion.major)
            if (minor <= otherVersion.minor) return false;
        return true;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Version) {
            Version v = (Version) other;
            return (this.major == v.major && this.minor == v.minor);
        }
        return false;
    }

    @Override
    public String toString() {
        // An update of 0 is omitted, so 4.4.0 prints as 4.4.
        return "" + major + "." + minor + (update == 0 ? "" : "." + update);
    }

    public float toFloat() {
        return Float.parseFloat(major + "." + minor);
    }

    public String toStringWithoutDot() {
        // The digits are joined, so 4.4 becomes 44.
        return "" + major + minor;
    }

}
