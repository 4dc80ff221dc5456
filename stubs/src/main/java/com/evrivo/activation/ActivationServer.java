/*
 * Stands for the maker's activation server, which the app asks every 90 days whether its serial is still
 * valid (GET ?protocol=3&p1=<device>&p2=<model>&p3=<serial>, answer: a number). This stand-in runs on
 * 127.0.0.1 and refuses every request: it answers 0 (serial not valid), whatever it is sent.
 */
package com.evrivo.activation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ActivationServer implements HttpHandler {
    /** The port of the app's string resource activation_url. */
    public static final int PORT = 47391;

    private final HttpServer server;

    public ActivationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer = "0".getBytes("UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ActivationServer(PORT).start();
    }
}
