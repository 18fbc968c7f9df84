package fi.dallatra.ape.standin;

/*
 * Stand-ins for the app's outside servers, which can't be had here:
 * - DispatchServer: the dispatch server of comm/ApeComm (TMCP over TLS, port 6662);
 * - WebServer: the REST API, the intranet pages and the payment terminal report (HTTPS, port 443).
 * Both listen on 127.0.0.1 with the certificate of keys/server.p12, issued by the stand-in CA
 * (keys/ca.p12) whose certificate is the app's res/raw/sha256 and the trusted one in
 * truststore.p12. Their answers come from stubs/servers/data and from what they were sent.
 *
 * The app reaches them with no code change when its JVM runs with
 *   -Djdk.net.hosts.file=stubs/servers/hosts
 *   -Djavax.net.ssl.trustStore=stubs/servers/truststore.p12 -Djavax.net.ssl.trustStorePassword=standin
 * (hosts: every host name of the code and res/raw/client as 127.0.0.1). Ports below 1024 need root.
 *
 * Tests call StandIns.start() (returns once both listen; a second call does nothing) and use
 * dispatch() / web(); main() starts them for a manual run until the process ends.
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {

    public static final int DISPATCH_PORT = 6662;
    public static final int HTTPS_PORT = 443;
    /** Password of the key stores in stubs/servers. */
    public static final String STORE_PASSWORD = "standin";

    static final String DISPATCH_THREAD = "standin-dispatch";
    static final String WEB_THREAD = "standin-web";

    private static DispatchServer dispatch;
    private static WebServer web;

    private StandIns() {
    }

    /** Starts both stand-ins (once); returns when they listen. */
    public static synchronized void start() throws IOException {
        if (dispatch != null)
            return;
        // A copy of these classes in another class loader (another Robolectric sandbox) may still
        // hold the ports: its servers stop when their owner threads are interrupted.
        stopOtherCopies();
        SSLContext context = serverContext();
        initJdkTls(context);
        DispatchServer d = new DispatchServer(context, DISPATCH_PORT);
        WebServer w = new WebServer(context, HTTPS_PORT);
        d.start();
        try {
            w.start();
        } catch (IOException e) {
            d.stop();
            throw e;
        }
        dispatch = d;
        web = w;
    }

    /**
     * Has the JDK's TLS classes initialise with Conscrypt (which Robolectric installs as the first
     * provider during a test) set aside: they take the EC parameters of every named group from the
     * first provider at their initialisation, and Conscrypt's can't hold the binary curves.
     */
    private static void initJdkTls(SSLContext context) throws IOException {
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = conscrypt == null ? 0 : Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null)
            Security.removeProvider(conscrypt.getName());
        try {
            context.createSSLEngine();
            context.getServerSocketFactory().createServerSocket().close();
            context.getSocketFactory().createSocket().close();
        } finally {
            if (conscrypt != null)
                Security.insertProviderAt(conscrypt, position);
        }
    }

    public static synchronized void stop() {
        if (dispatch != null)
            dispatch.stop();
        if (web != null)
            web.stop();
        dispatch = null;
        web = null;
    }

    /** The dispatch server (started). */
    public static synchronized DispatchServer dispatch() {
        if (dispatch == null)
            throw new IllegalStateException("StandIns.start() first");
        return dispatch;
    }

    /** The HTTPS server (started). */
    public static synchronized WebServer web() {
        if (web == null)
            throw new IllegalStateException("StandIns.start() first");
        return web;
    }

    private static void stopOtherCopies() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && (t.getName().equals(DISPATCH_THREAD) || t.getName().equals(WEB_THREAD))) {
                t.interrupt();
                try {
                    t.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** TLS server context with the stand-ins' key (JDK provider, whatever else is installed). */
    static SSLContext serverContext() throws IOException {
        File store = new File(StandInUtil.baseDir(), "keys/server.p12");
        try (InputStream in = new FileInputStream(store)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("stand-in key store " + store + ": " + e, e);
        }
    }

    /**
     * Starts the stand-ins until the process ends. Commands on standard input:
     * "offer <order id>", "remove <order id>", "message <text>", "change <reservation export id>".
     */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-ins listening: dispatch (TMCP/TLS) 127.0.0.1:" + DISPATCH_PORT + ", HTTPS 127.0.0.1:" + HTTPS_PORT);
        System.out.println("Commands: offer <order id> | remove <order id> | message <text> | change <export id> | quit");
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] cmd = line.trim().split("\\s+", 2);
            String arg = cmd.length > 1 ? cmd[1] : "";
            try {
                switch (cmd[0]) {
                    case "offer":
                        System.out.println("sent to " + dispatch().pushOrderOffer(arg) + " session(s)");
                        break;
                    case "remove":
                        System.out.println("sent to " + dispatch().pushOrderRemove(arg) + " session(s)");
                        break;
                    case "message":
                        System.out.println("sent to " + dispatch().pushMessage("Välitys", arg) + " session(s)");
                        break;
                    case "change":
                        System.out.println("sent to " + dispatch().pushReservationChange(arg) + " session(s)");
                        break;
                    case "quit":
                        stop();
                        return;
                    case "":
                        break;
                    default:
                        System.out.println("?");
                }
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
        // no console (e.g. run in the background): serve until killed
        Thread.currentThread().join();
    }
}
