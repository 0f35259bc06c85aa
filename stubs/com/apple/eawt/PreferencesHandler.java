// Stand-in for the macOS host API (com.apple.eawt); plain: nothing outside macOS calls it.
package com.apple.eawt;

public interface PreferencesHandler {
    void handlePreferences(AppEvent.PreferencesEvent e);
}
