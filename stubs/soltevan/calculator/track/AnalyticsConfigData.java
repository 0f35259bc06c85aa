// Stand-in for the Google Analytics tracker: it prints each event and sends nothing.
package soltevan.calculator.track;

public class AnalyticsConfigData {

    private final String trackingCode;

    public AnalyticsConfigData(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public String getTrackingCode() {
        return trackingCode;
    }
}
