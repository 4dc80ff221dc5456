/*
 * Tests the periodic activation check. Each test plants a registration as if a serial had been
 * accepted some days ago, then either starts the app or calls Helper.sendRequest directly. It then
 * reads back the stored serial, the registered flag, the dictionary entry and the lastActivation
 * time. The start-up tests run ActivationServer on its fixed port, while answersOfTheServer runs a
 * JDK HttpServer on that port to return each answer code in turn and to capture the query. Elapsed
 * time against the 90-day limit decides whether start-up asks at all.
 */
package com.evrivo.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.evrivo.activation.ActivationServer;
import com.evrivo.german_russian.deluxe.RegistrationHandler;
import com.evrivo.german_russian.deluxe.RegistrationTest;
import com.evrivo.german_russian.deluxe.Start;
import com.evrivo.german_russian.deluxe.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private static final String SN = "ABCDEFGHIJKLMNO";
    /**
     * One day in milliseconds, kept as long: 91 * DAY is 7,862,400,000, beyond the int range.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int DICT = Utils.fourCharsToInt("004F");

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Start.getStartPreferences(app);

    /** A registration as the engine leaves it after an accepted serial, activated the given days ago. */
    private long register(long days) {
        // Back-dating lastActivation by whole days places it on either side of the 90-day limit,
        // as with 89 and 91.
        long last = System.currentTimeMillis() - days * DAY;
        Helper.saveSerial(app, SN);
        Helper.saveLastActivation(app, last);
        RegistrationHandler.getInstance(app).setRegistered(true);
        RegistrationHandler.getInstance(app).setEntry(DICT, new int[] {1, 2});
        return last;
    }

    private void assertRegistered(boolean registered) {
        // All three have to agree: the serial under sn, the handler's flag and the boolean that
        // getEntry returns for the dictionary.
        assertEquals(registered ? SN : null, prefs.getString("sn", null));
        assertEquals(registered, RegistrationHandler.getInstance(app).isRegistered());
        assertEquals(registered, RegistrationHandler.getInstance(app).getEntry(DICT, new int[2]));
    }

    @Test
    public void startUpAfter90DaysIsRefusedAndUnregisters() throws Exception {
        ActivationServer server = new ActivationServer(ActivationServer.PORT);
        server.start();
        try {
            // A registration 91 days old makes start-up ask the real server, whose refusal is
            // expected to unregister and reset lastActivation to 0.
            register(91);
            RegistrationTest.startApp(new Intent(Intent.ACTION_MAIN));
        } finally {
            server.stop();
        }
        assertRegistered(false);
        assertEquals(0L, prefs.getLong("lastActivation", -1));
    }

    @Test
    public void startUpWithoutServerKeepsTheRegistration() throws Exception {
        // With no server listening, the request gets no answer, so the old time and the
        // registration stay as they were.
        long last = register(91);
        RegistrationTest.startApp(new Intent(Intent.ACTION_MAIN));
        assertRegistered(true);
        assertEquals(last, prefs.getLong("lastActivation", -1));
    }

    @Test
    public void startUpWithin90DaysSendsNoRequest() throws Exception {
        ActivationServer server = new ActivationServer(ActivationServer.PORT);
        server.start();
        try {
            // 89 days is inside the limit, so the registration stays even though a server is
            // running.
            register(89);
            RegistrationTest.startApp(new Intent(Intent.ACTION_MAIN));
        } finally {
            server.stop();
        }
        assertRegistered(true);
    }

    @Test
    public void answersOfTheServer() throws Exception {
        final String[] answer = new String[1];
        final String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ActivationServer.PORT), 0);
        // Records the raw query and sends back the current code as the body, with status 500 for
        // the code 500 and 200 for the rest.
        server.createContext("/", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            byte[] body = answer[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(answer[0].equals("500") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            for (String code : new String[] {"0", "1", "2", "3", "4", "9", "500"}) {
                long last = register(91);
                answer[0] = code;
                send();
                // Codes 0 and 3 revoke, removing the serial and setting lastActivation to 0; 1, 2
                // and 4 renew, moving lastActivation past last + 90 days; 9 and the HTTP 500 leave
                // everything unchanged.
                boolean revoked = code.equals("0") || code.equals("3");
                boolean valid = code.equals("1") || code.equals("2") || code.equals("4");
                assertEquals(code, revoked ? null : SN, prefs.getString("sn", null));
                assertEquals(code, !revoked, RegistrationHandler.getInstance(app).isRegistered());
                assertEquals(code, !revoked, RegistrationHandler.getInstance(app).getEntry(DICT, new int[2]));
                long now = prefs.getLong("lastActivation", -1);
                assertTrue(code, revoked ? now == 0 : valid ? now > last + 90 * DAY : now == last);
            }
        } finally {
            server.stop(0);
        }
        // protocol 3, the model, and the serial encrypted with the app's Blowfish key
        assertTrue(query[0], query[0].startsWith("protocol=3&p1="));
        assertTrue(query[0], query[0].contains("&p2=" + Build.MODEL + "&p3="));
        // p3 is everything after &p3=, URL-decoded, so it has to be the last parameter of the
        // query.
        String p3 = URLDecoder.decode(query[0].substring(query[0].indexOf("&p3=") + 4), "UTF-8");
        // Builds a 56-byte key from a cubic of the index taken mod 256, then decrypts the Base64
        // value with Blowfish ECB without padding; the 15-character serial plus one NUL fills two
        // 8-byte blocks exactly.
        byte[] key = new byte[56];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) ((i * i * i - 2 * i * i + 7 * i) % 256);
        }
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
        assertEquals(SN + "\0", new String(cipher.doFinal(Base64.decode(p3, Base64.DEFAULT)), "UTF-8"));
    }

    /** Sends the guard request as the start-up does and waits for the answer to reach the caller's handler. */
    private void send() throws InterruptedException {
        // Counts the messages that reach a main-looper handler, polling up to 3000 times at 10 ms,
        // about 30 seconds, and idling the looper so the posted answer is delivered; exactly one
        // answer is required.
        final AtomicInteger answers = new AtomicInteger();
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                answers.incrementAndGet();
            }
        };
        Helper.sendRequest(app, SN, caller);
        for (int i = 0; i < 3000 && answers.get() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.get());
    }
}
