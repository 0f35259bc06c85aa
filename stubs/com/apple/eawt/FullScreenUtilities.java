// Stand-in for the macOS host API (com.apple.eawt); plain: nothing outside macOS calls it.
package com.apple.eawt;

import java.awt.Window;

public class FullScreenUtilities {

    public static void setWindowCanFullScreen(Window window, boolean canFullScreen) {
    }
}
