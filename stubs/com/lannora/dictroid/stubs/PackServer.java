package com.lannora.dictroid.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stands in for the add-on pack download server (the base URL of InstallService's pack
 * downloads): an HTTP file server on 127.0.0.1 serving the files of a folder. GET /&lt;name&gt;
 * answers 200 with the file and its Content-Length, or 404 if the folder has no such file.
 */
public class PackServer {

    private final File folder;

    private final HttpServer server;

    /**
     * Starts serving the folder on a free port.
     */
    public PackServer(File folder) throws IOException {
        this.folder = folder.getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * @return the base URL, ending in "/"
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getParentFile().equals(folder)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file);
             OutputStream out = exchange.getResponseBody()) {
            send(in, out);
        }
    }

    /**
     * Copies the file to the response body.
     */
    protected void send(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }
}
