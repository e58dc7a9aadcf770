/*
 * The meeting-share WebSocket client. ShareMeetFragment creates it with the address in
 * ApiConfig.SOCKET_URL and supplies the open, message, close and error handlers itself; connecting,
 * reconnecting, sending and closing are org.java_websocket's WebSocketClient members. Those
 * handlers run on the library's own thread.
 */
package com.sollario.hgpen.websocket;

import org.java_websocket.client.WebSocketClient;

import java.net.URI;

public abstract class JWebSocketClient extends WebSocketClient {

    public JWebSocketClient(URI serverUri) {
        super(serverUri);
    }
}
