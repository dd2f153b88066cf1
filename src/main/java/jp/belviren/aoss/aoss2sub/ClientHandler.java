package jp.belviren.aoss.aoss2sub;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import jp.belviren.aoss.util.AossLog;

final class ClientHandler implements Runnable {

    int connectionId;
    Socket socket;
    private final HttpServer server;

    public ClientHandler(final HttpServer httpServer, final Socket socket) {
        super();
        this.server = httpServer;
        this.socket = socket;

        final Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    public final void run() {
        try {
            final String host = socket.getInetAddress().toString();
            final int port = socket.getPort();
            AossLog.logInfo("Connection " + connectionId + " ：connected from " + host + " with port " + port + ".");

            /* Create Stream for This Connection */
            final PrintStream output =
                new PrintStream(socket.getOutputStream());
            final BufferedReader input =
                new BufferedReader(new InputStreamReader(socket.getInputStream()));

            final String reqLine = input.readLine();

            if (null != reqLine) {

                /* Show Request-line for this connection */
                AossLog.logDebug("uri is [" + reqLine + "]");

                /* response type precheck for Console readable. */
                String type = null;

                String args[] = reqLine.split(" ", 0);

                // Argument will be "sessionid=UNIQUEID&type=get~".
                // If no query string is found (-1), or the line has no URI, it is skipped.
                int nameStartPosition = args.length > 1 ? args[1].indexOf("?") : -1;
                if (nameStartPosition != -1) {
                    // Bleach URL.
                    final String formData = args[1].substring( nameStartPosition + 1);

                    // Bleach Parameter. doublicate check is not performed
                    final int sessionStartPosition =
                        formData.indexOf("sessionid=");
                    if (sessionStartPosition != -1) {

                        // Bleach Parameter's Value.
                        this.server.uniqueId =
                            formData.substring( sessionStartPosition + "sessionid=".length());

                        /* If sessionid=UNIQUEID&type=setcookie, you have to bleach "&" int UNIQUEID. */
                        final int ampersandPosition = this.server.uniqueId.indexOf("&");
                        if(ampersandPosition != -1){
                            this.server.uniqueId = this.server.uniqueId.substring(0, ampersandPosition);
                        }
                        AossLog.logDebug("UniqueId is [" + this.server.uniqueId + "]");

                        this.server.requestStop();
                    }
                }

                /* Console for Show All Request-line */
                String line = reqLine;

                /* Read other Request-line */
                while (input.ready() && null != line) {

                    /* Show Request-line */
                    AossLog.logDebug(line);


                    line = input.readLine();
                }

                output.println("HTTP/1.0 200 OK");

                /* If exist Content data map to File. */
                if( null != this.server.contentBytes ){

                    /* Est. about MIME type. */
                    type = (String)this.server.mimeTypes.get(this.server.fileExtension);
                    if (null != type) {
                        output.println("Content-Type: " + type );
                    } else {
                        output.println("Content-Type: text/plain");
                    }

                    /* Show length. */
                    output.println("Content_Length: " + this.server.contentBytes.length);
                    output.println("");

                    /* Show the Data. */
                    final byte[] data = this.server.contentBytes;
                    try {
                        output.write(data, 0, data.length);
                        output.flush();
                    } catch (Exception e) {
                        AossLog.logError("Error sending file.");
                    }
                }

                /* else Try to load need data(Content data) by using file. */
                else {

                    /* Test Data in File. */
                    if(this.server.rootDir == null || this.server.fileName == null){
                        AossLog.logError("FileData is not Written!");
                    }

                    /* Sendfile preset. */
                    else{
                        final String targetFileName = this.server.rootDir + "/" + this.server.fileName;

                        /* File Object. */
                        final File targetFileObject = new File(targetFileName);

                        /* Est. about MIME type. */
                        type = (String)this.server.mimeTypes.get(this.server.fileExtension);
                        if ( type != null ) {
                            output.println( "Content-Type: " + type );
                        } else {
                            output.println( "Content-Type: text/plain" );
                        }

                        /* Show length. */
                        output.println( "Content_Length：" + (int)targetFileObject.length() );
                        output.println("");

                        /* Show the Data. */
                        try (final DataInputStream fileInput =
                                    new DataInputStream(new FileInputStream(targetFileObject))) {

                            final byte[] buffer = new byte[(int)targetFileObject.length()];

                            fileInput.readFully(buffer);
                            output.write(buffer, 0, buffer.length);
                            output.flush();
                        } catch (Exception e) {
                            AossLog.logError("Error sending file.");
                        }
                    }
                }

                /* Cloase Stream for This Connection */
                output.flush();
                output.close();

                this.server.requestStop();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the socket also closes its streams, on every path.
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
