/*
 * Callback receiving one informational string through onMessage.
 */
package app.printer.callback;

public interface MessageCallback {
    void onMessage(String info);
}
