/*
 * Runs on the server's daemon thread: it blocks on the shared server socket and starts a
 * ClientHandler for each accepted connection until accept throws.
 */
package jp.belviren.aoss.aoss2sub;

import java.io.IOException;

/**
 * Accepts connections and hands each one to a ClientHandler.
 */
final class AcceptLoop implements Runnable {

    private final HttpServer server;
    AcceptLoop(final HttpServer httpServer) {
        this.server = httpServer;
    }

    public final void run() {
        try {
            while (true) {
                new ClientHandler(this.server, this.server.serverSocket.accept() );
            }
        }
        catch (IOException e) {
            // HttpServer.stop closes the socket, which makes the blocked accept throw and ends
            // this loop.
            e.printStackTrace();
        }
    }
}
