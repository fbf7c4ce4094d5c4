// Stand-in for EaseUI's new-message notifier: plain, as this stand-in posts no chat notifications.
package com.hyphenate.easeui;

public class EaseNotifier {

    EaseNotifier() {
    }

    /**
     * Clears the chat notifications: none are posted here, so there is nothing to clear.
     */
    public void reset() {
    }
}
