package com.evrivo.german_russian.deluxe;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceServer implements Runnable {
    private int port = 4000;
    /**
     * Ports are never handed out twice: after servers on 4000 and 4001, the next server gets 4002
     * even if the earlier ones have stopped.
     */
    private static int nextPort = 4000;
    /**
     * Keyed by provider. An entry is removed when its accept loop ends with an IOException, so a
     * later getServer call builds a fresh server on a new port.
     */
    private static ConcurrentHashMap<IResourceProvider, ResourceServer> servers = new ConcurrentHashMap<IResourceProvider, ResourceServer>();
    final IResourceProvider provider;
    ConcurrentHashMap<String, String> resources;

    private ServerSocketChannel serverChannel;
    private ExecutorService executor;
    private Thread thread;

    private ResourceServer(IResourceProvider provider){
        this.provider = provider;
        executor = Executors.newSingleThreadExecutor();
        port = allocatePort();
        resources = new ConcurrentHashMap<String, String>();
    }

    /**
     * Synchronized so two callers for the same provider cannot both create and start a server.
     */
    public static synchronized ResourceServer getServer(IResourceProvider provider){
        ResourceServer s = servers.get(provider);
        if(s==null){
            s = new ResourceServer(provider);
            servers.put(provider, s);
            (s.thread = new Thread(s)).start();
        }
        return s;
    }

    public static void stopAll(){
        if(servers!=null){
            for(ResourceServer s : servers.values()){
                // interrupts an accept or the one to come, also when the channel isn't open yet
                s.thread.interrupt();
                ServerSocketChannel channel = s.serverChannel;
                try {
                    if(channel!=null) channel.socket().close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static synchronized int allocatePort(){
        return nextPort++;
    }

    public final Uri registerResource(String path, CharSequence text){
        resources.put(path.startsWith("/")?path:"/"+path, text.toString());
        return (new Uri.Builder())
        .scheme("http")
        .authority("localhost:"+port)
        .appendPath(path)
        .build();
    }

    public void run() {
        try{
            serverChannel = ServerSocketChannel.open();
            ServerSocket ss = serverChannel.socket();
            // Binding to the loopback address keeps the server reachable only from this device.
            InetSocketAddress address = new InetSocketAddress("localhost", port);
            ss.bind(address);
            // Loops until accept throws, which happens once stopAll interrupts the thread or
            // closes the socket.
            while(true){
                SocketChannel client = serverChannel.accept();
                executor.execute(new Handler(this, client));
            }
        } catch(IOException e){
            // On any IOException, including a failed bind, the server unregisters itself and its
            // executor takes no new handlers.
            servers.remove(provider);
            executor.shutdown();
            return;
        }
    }

    public static class Handler implements Runnable {
        private final SocketChannel channel;
        final ResourceServer server;
        private CharsetEncoder encoder;
        private CharsetDecoder decoder;

        public Handler(ResourceServer server, SocketChannel channel) {
            this.server = server;
            this.channel = channel;
            Charset charset = Charset.forName("US-ASCII");
            decoder = charset.newDecoder();
            encoder = charset.newEncoder();
        }

        private void sendNotFound() throws IOException{
            int status = 404;
            // Minimal HTTP/1.0 reply with an empty header block; run's finally closes the
            // connection afterwards.
            String r = "HTTP/1.0 "+status+" ERR\n\n";
            ByteBuffer b = encoder.encode(CharBuffer.wrap(r));
            channel.write(b);
        }

        public void run() {
            // The request is parsed from the chunk just read. The first three characters must be
            // GET, and the path runs from index 4 to the next whitespace, so "GET /page.html
            // HTTP/1.0" gives "/page.html".
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            String request = null;
            try {
                // Reads until one GET has been answered or the peer closes; a non-GET gets a 404
                // and ends the loop.
                while(request==null && channel.read(buffer)!=-1){
                    buffer.flip();
                    CharBuffer cbuffer = decoder.decode(buffer);
                    String command = cbuffer.subSequence(0, 3).toString();
                    if(command.equals("GET")){
                        int startname = 4;
                        int endname = 4;
                        while(!Character.isWhitespace(cbuffer.charAt(endname))){
                            endname++;
                        }
                        request = cbuffer.subSequence(startname, endname).toString();
                        String resource = server.resources.get(request);
                        InputStream res = resource!=null ? server.provider.openResource(resource) : null;
                        if(res!=null){
                            // available() is sent as Content-Length, so the header matches the
                            // body only when the provider's stream reports its whole remaining
                            // size.
                            int length = res.available();
                            String contenttype = server.provider.getMimeType();
                            String r = "HTTP/1.0 "+200+" OK\n" +
                            "Content-Length: "+length+"\n" +
                            "Content-Type: "+contenttype+"\n\n";
                            channel.write(encoder.encode(CharBuffer.wrap(r)));
                            byte[] buff = new byte[8196];
                            int read;
                            try {
                                while((read=res.read(buff))!=-1){
                                    channel.write(ByteBuffer.wrap(buff, 0, read));
                                }
                            } finally {
                                res.close();
                            }
                        } else{
                            sendNotFound();
                        }
                    } else{
                        sendNotFound();
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
