/*
 * State shared by the accept thread, each ClientHandler and ServerTask for a small HTTP server
 * bound to the loopback address. ClientHandler reads the content bytes, file settings and MIME
 * table from here to build each response, writes the parsed unique ID and sets the stop flag.
 * ServerTask polls that flag, reads the ID and calls stop.
 */
package jp.belviren.aoss.aoss2sub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.TreeMap;

import jp.belviren.aoss.util.AossLog;

public final class HttpServer {
    private final String sessionIdKey = "sessionid=";
    private final int SessionIdLength = 32;

    private int port = 0;
    String rootDir = null;
    byte[] contentBytes = null;
    String fileName = null;
    String fileExtension = null;

    /**
     * Set by ClientHandler after handling a request; ServerTask checks it once per second.
     */
    private boolean stopRequested = false;

    String uniqueId = null;

    private Thread serverThread = null;
    ServerSocket serverSocket = null;

    /**
     * Maps file extensions to MIME types and is looked up with fileExtension; ServerTask builds
     * the server with png.
     */
    final TreeMap mimeTypes = new TreeMap() {
        {
            put("htm", "text/html");
            put("html", "text/html");
            put("shtm", "text/html");
            put("shtml", "text/html");
            put("xml", "text/xml");
            put("jpg", "image/jpeg");
            put("jpeg", "image/jpeg");
            put("png", "image/png");
            put("bmp", "image/bmp");
            put("gif", "image/gif");
            put("css", "text/css");
            put("js", "text/javascript");
            put("ico", "image/icon");
        }
    };

    public final void requestStop() {
        this.stopRequested = true;
    }

    public final boolean isStopRequested() {
        return stopRequested;
    }

    public final String getUniqueId() {
        return uniqueId;
    }

    public HttpServer(final byte[] contentBytes, final String fileExtension) {
        super();
        // The port is fixed, so a second server started while one is bound fails in start, and
        // that error is only printed.
        this.port = 22407;
        this.contentBytes = contentBytes;
        this.fileExtension = fileExtension;
    }

    public final void start() {
        try {
            // getByName(null) returns the loopback address, so only connections from the same
            // device are accepted; a backlog of 0 selects the default queue length.
            serverSocket = new ServerSocket( port, 0, InetAddress.getByName(null) );
            AossLog.logInfo( "Web Server is listening on port " +
                    serverSocket.getLocalPort() );

            serverThread = new Thread(new AcceptLoop(this));
            serverThread.setDaemon( true );
            serverThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        try {
            if (serverSocket != null) {
                // Closing the socket makes the blocked accept in AcceptLoop throw, which ends that
                // thread so join returns.
                serverSocket.close();
                serverThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
