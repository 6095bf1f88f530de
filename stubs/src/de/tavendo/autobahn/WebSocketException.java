// Stand-in for Autobahn Android (de.tavendo.autobahn): failure to start a WebSocket connection.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
