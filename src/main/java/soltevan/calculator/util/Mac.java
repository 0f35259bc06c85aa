/*
 * Hooks the application into macOS through the com.apple.eawt API. init enables full screen on the
 * main frame, sets the dock icon, and registers handlers so that opening documents from the
 * Finder, the About and Preferences menu items, Quit, and reopening from the dock are routed to
 * the main panel, menu bar and main application singletons. bringToFront asks the system to
 * activate the app.
 */
package soltevan.calculator.util;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.AppReOpenedListener;
import com.apple.eawt.Application;
import com.apple.eawt.FullScreenUtilities;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import java.awt.Toolkit;
import java.io.File;

import soltevan.calculator.MainApplication;
import soltevan.calculator.MainPanel;
import soltevan.calculator.gui.MenuBar;

public class Mac {


    public static void init() {

        System.out.println("Adding mac os x file handler...");


        //com.apple.eawt.Application
        final Application application = Application.getApplication();
        // The main frame must already exist when init runs, since it is fetched here.
        FullScreenUtilities.setWindowCanFullScreen(Util.getDialogOwnerAsJFrame(), true);

        // The grapher build (isGC3) gets its own icon; otherwise the calculator icon is used.
        application.setDockIconImage(Toolkit.getDefaultToolkit().getImage(Mac.class
                .getResource(License.isGC3() ? "/soltevan/grapher/icons/x512.png" : "/soltevan/calculator/icons/mainBig.png")));

        application.setOpenFileHandler(new OpenFilesHandler() {
            public void openFiles(final AppEvent.OpenFilesEvent openFilesEvent) {
                System.out.println("OpenFileHandler()");

                // Set before openFile, so anything reading it during the open already sees true.
                MainApplication.isMacOpeningFile = true;

                // Only the first file of the event is opened; any others are ignored.
                File file = openFilesEvent.getFiles().get(0);
                MainPanel.getInstance().openFile(file);

            }
        });

        application.setAboutHandler(new AboutHandler() {
            public void handleAbout(final AppEvent.AboutEvent aboutEvent) {
                System.out.println("AboutHandler()");
                MenuBar.getInstance().showAbout();
            }
        });

        application.setPreferencesHandler(new PreferencesHandler() {
            public void handlePreferences(final AppEvent.PreferencesEvent e) {
                MainApplication.getInstance().showAndBringToFront();
                MainApplication.getInstance().showPreferences();
            }
        });

        application.setQuitHandler(new QuitHandler() {
            public void handleQuitRequestWith(AppEvent.QuitEvent quitEvent, QuitResponse response) {
                MainPanel.getInstance().exit();
            }
        });


        application.addAppEventListener(new AppReOpenedListener() {
            @Override
            public void appReOpened(AppEvent.AppReOpenedEvent appReOpenedEvent) {
                // Reopening from the dock shows the main frame again if it was hidden.
                Util.getDialogOwnerAsJFrame().setVisible(true);
            }
        });

    }


    /**
     * brings the application to the front
     */
    public static void bringToFront() {

        // true asks to bring all of the app's windows forward, not just one.
        Application.getApplication().requestForeground(true);
    }


}
