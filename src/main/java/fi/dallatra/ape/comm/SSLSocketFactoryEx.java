package fi.dallatra.ape.comm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Socket factory of the TMCP links: a TLS context built from the given key and trust managers
 * (ApeCommCertificates passes the trust managers of the bundled CA, so only server chains issued
 * by it are accepted), whose sockets speak TLS 1.2 or newer only.
 *
 * The cipher suites are the context's defaults for those protocols. ApeComm's
 * TLS_SELECT_CIPHERSUITES (plain-RSA and DHE CBC suites) is not applied here: current TLS stacks
 * leave those suites out, and a TLS 1.3 handshake cannot use them at all.
 *
 * No host name check is made here; the layered socket trusts what the trust managers accept.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

    private static final String[] MODERN_PROTOCOLS = {"TLSv1.3", "TLSv1.2"};

    private final SSLSocketFactory factory;
    private final String[] protocols;
    private final String[] cipherSuites;

    /**
     * @param km     key managers for a client certificate, or null for none
     * @param tm     trust managers that decide which server chains are accepted
     * @param random random source, or null for the default
     * @throws NoSuchAlgorithmException when no TLS context is available, or it knows neither
     *                                  TLS 1.2 nor TLS 1.3
     */
    public SSLSocketFactoryEx(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(km, tm, random);
        factory = context.getSocketFactory();

        List<String> supported = Arrays.asList(context.getSupportedSSLParameters().getProtocols());
        List<String> modern = new ArrayList<String>();
        for (String protocol : MODERN_PROTOCOLS) {
            if (supported.contains(protocol))
                modern.add(protocol);
        }
        if (modern.isEmpty())
            throw new NoSuchAlgorithmException("TLS 1.2 or newer not supported: " + supported);
        protocols = modern.toArray(new String[0]);
        cipherSuites = context.getDefaultSSLParameters().getCipherSuites();
    }

    private Socket configure(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            sslSocket.setEnabledProtocols(protocols);
            sslSocket.setEnabledCipherSuites(cipherSuites);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return cipherSuites.clone();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return configure(factory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return configure(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return configure(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return configure(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return configure(factory.createSocket(address, port, localAddress, localPort));
    }
}
