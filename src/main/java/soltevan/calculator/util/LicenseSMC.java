/*
 * Fills the static settings inherited from License for this calculator product: version 4.4,
 * product name, file extension, codes, precision caps, the pro-version flag, executable name, web
 * page addresses and prefix. Nothing is computed, so calling init again only reassigns the same
 * values.
 */
package soltevan.calculator.util;

public class LicenseSMC extends License {

    public static void init() {
        System.out.println("Initiating License...");


        version = new Version(4, 4);
        versionMajor = false;
        productName = "Smart Math Calculator";
        fileExtension = "smc";
        pCode = "P0742";
        sCode = "S6057";
        // Precision caps per edition: 100 for free, 1000 for standard.
        MAX_FREE_PRECISION = 100;
        MAX_STANDARD_PRECISION = 1000;

        License.setHasProVersion(true);


        executableName = "calculator";
        CONTACT_URL = "http://www.vendor.example/contact.htm?app";
        UPDATE_URL = "http://www.vendor.example/app/calculator_version.txt";
        PRODUCT_URL = "http://www.vendor.example/math-calculator/?app";
        BUY_URL = "http://www.vendor.example/math-calculator/buy.htm?app";
        POPUP_URL = "http://www.vendor.example/math-calculator/offer.htm?app";
        HELP_URL = "http://www.vendor.example/math-calculator/help.htm?app";
        FACEBOOK_URL = "https://www.facebook.com/ExampleCalculatorPage";
        COMPARE_URL = "http://www.vendor.example/math-calculator/compare.htm?app";
        FREE_DOWNLOAD_URL = "http://www.vendor.example/math-calculator/download.htm?app";
        WHATS_NEW_BLOG_URL = "http://www.vendor.example/blogs/math/local-decimal-calculator.html?app";

        prefix = "SMC";


    }

}
