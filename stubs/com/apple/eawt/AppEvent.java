// Stand-in for the macOS host API (com.apple.eawt); plain: nothing outside macOS calls it.
package com.apple.eawt;

import java.io.File;
import java.util.List;

public abstract class AppEvent {

    public static class OpenFilesEvent extends AppEvent {
        private final List<File> files;

        public OpenFilesEvent(List<File> files) {
            this.files = files;
        }

        public List<File> getFiles() {
            return files;
        }
    }

    public static class AboutEvent extends AppEvent {
    }

    public static class PreferencesEvent extends AppEvent {
    }

    public static class QuitEvent extends AppEvent {
    }

    public static class AppReOpenedEvent extends AppEvent {
    }
}
