// Stand-in for Autobahn Android (de.tavendo.autobahn): connection callbacks, called on the main thread.
package de.tavendo.autobahn;

public class WebSocketHandler {
    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
