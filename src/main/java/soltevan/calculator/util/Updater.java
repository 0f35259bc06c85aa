package soltevan.calculator.util;

/**
 * Hands over to the update installer when the program exits
 */
public class Updater {

    /**
     * Returns at once unless Util.AUTO_UPDATE is set; otherwise runs UpdateStub with no arguments.
     */
    public static void install() {
        if (Util.AUTO_UPDATE)
            UpdateStub.main(new String[0]);
    }
}
