// Stand-in for the macOS host API (com.apple.eawt); plain: nothing outside macOS calls it.
package com.apple.eawt;

import java.awt.Image;

public class Application {

    private static final Application application = new Application();

    private Image dockIconImage;
    private OpenFilesHandler openFileHandler;
    private AboutHandler aboutHandler;
    private PreferencesHandler preferencesHandler;
    private QuitHandler quitHandler;
    private AppEventListener appEventListener;

    public static Application getApplication() {
        return application;
    }

    public void setDockIconImage(Image image) {
        dockIconImage = image;
    }

    public void setOpenFileHandler(OpenFilesHandler handler) {
        openFileHandler = handler;
    }

    public void setAboutHandler(AboutHandler handler) {
        aboutHandler = handler;
    }

    public void setPreferencesHandler(PreferencesHandler handler) {
        preferencesHandler = handler;
    }

    public void setQuitHandler(QuitHandler handler) {
        quitHandler = handler;
    }

    public void addAppEventListener(AppEventListener listener) {
        appEventListener = listener;
    }

    /**
     * Empty in this stub, whereas on macOS this call brings the application to the front.
     */
    public void requestForeground(boolean allWindows) {
    }
}
