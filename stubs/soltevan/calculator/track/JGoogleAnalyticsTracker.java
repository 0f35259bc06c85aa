// Stand-in for the Google Analytics tracker: it prints each event and sends nothing.
package soltevan.calculator.track;

public class JGoogleAnalyticsTracker {

    public enum GoogleAnalyticsVersion {
        V_4_7_2
    }

    private final AnalyticsConfigData config;

    public JGoogleAnalyticsTracker(AnalyticsConfigData config, GoogleAnalyticsVersion version) {
        this.config = config;
    }

    public static void setProxy(String proxy) {
    }

    public void trackEvent(String category, String action, String label) {
        System.out.println("Analytics (not sent) " + config.getTrackingCode() + ": " + category + " / " + action + " / " + label);
    }
}
