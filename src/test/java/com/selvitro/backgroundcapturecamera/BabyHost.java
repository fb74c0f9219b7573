package com.selvitro.backgroundcapturecamera;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import socketio.SignallingServer;

/**
 * The outside of the baby monitor for a test: the signalling server replacement (stubs/socketio),
 * reached by the app's real socket.io client as the JVM's HTTPS proxy, with a certificate made here
 * for the signalling host names that the JVM's default trust store (javax.net.ssl.trustStore, read
 * by OkHttp) holds. The code's URLs are unchanged.
 */
public final class BabyHost {
    private static final String[] HOSTS = {"signal.example", "signal-test.example", "signalling.example", "backup-signalling.example"};
    static SignallingServer server;

    private BabyHost() {
    }

    public static SignallingServer start() throws Exception {
        File dir = Files.createTempDirectory("signal").toFile();
        File store = new File(dir, "server.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "signal",
                "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret123", "-keypass", "secret123")
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "secret123".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "secret123".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(keys.getKeyManagers(), null, null);

        server = new SignallingServer(serverContext, HOSTS);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getProxyPort()));
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret123");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return server;
    }

    public static void stop() {
        for (String key : new String[]{"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
                "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            System.clearProperty(key);
        }
        if (server != null) {
            server.stop();
        }
        server = null;
    }
}
