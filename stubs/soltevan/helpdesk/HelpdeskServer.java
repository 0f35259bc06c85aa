// Stand-in for the vendor's helpdesk form server (formmail) that the error log and feedback forms post to.
// Start: java -cp target/SmartMathCalculator.jar soltevan.helpdesk.HelpdeskServer PORT FILE
// and start the calculator with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
package soltevan.helpdesk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class HelpdeskServer {

    /**
     * Appends each posted form to the file, one "name: value" line per field, and answers "helpdesk success.".
     */
    public static void main(String[] args) throws IOException {
        final String file = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (HelpdeskServer.class) {
                try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                    w.write("--- " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n");
                    for (String field : form.split("&")) {
                        String[] pair = field.split("=", 2);
                        w.write(URLDecoder.decode(pair[0], StandardCharsets.UTF_8) + ": "
                                + (pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "") + "\n");
                    }
                }
            }
            byte[] reply = "helpdesk success.".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        System.out.println("Helpdesk stand-in on port " + args[0] + ", writing forms to " + file);
    }
}
