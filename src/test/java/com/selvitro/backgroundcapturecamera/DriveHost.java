package com.selvitro.backgroundcapturecamera;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import googleapis.DriveServer;

/**
 * The outside of the Drive jobs for a test: the Drive server replacement (stubs/googleapis), reached
 * by the real Drive client as the JVM's HTTPS proxy with a certificate made here for
 * www.googleapis.com; the sign-in service's part (a signed-in account kept where Google Sign-In
 * keeps it, and a token for it: {@link TokenShadow}); and the host's part for JobIntentService work
 * ({@link JobHost}). Use with {@code @Config(shadows = {DriveHost.TokenShadow.class,
 * DriveHost.JobHost.class}, instrumentedPackages = "com.google.android.gms.auth.GoogleAuthUtil")}.
 */
public final class DriveHost {
    static DriveServer server;
    private static SSLSocketFactory previousFactory;

    private DriveHost() {
    }

    /** A key pair with a certificate for the given host names (keytool), in a PKCS12 store with password secret123. */
    static KeyStore keyStore(String... hosts) throws Exception {
        File store = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : hosts) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2", "-dname", "CN=" + hosts[0], "-ext", san.toString(),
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
        return keyStore;
    }

    public static DriveServer start(Context context) throws Exception {
        zbn.zbc(context).zbd(); // signed out: Google Sign-In's cache outlives a test's application
        KeyStore keyStore = keyStore("www.googleapis.com");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "secret123".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(keys.getKeyManagers(), null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext clientContext = SSLContext.getInstance("TLS", "SunJSSE");
        clientContext.init(null, trust.getTrustManagers(), null);

        server = new DriveServer(serverContext);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getProxyPort()));
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        JobHost.work.clear();
        return server;
    }

    public static void stop() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (previousFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        }
        if (server != null) {
            server.stop();
        }
        server = null;
    }

    /** What the sign-in screen leaves behind: the account signed in with the Drive scope. */
    public static GoogleSignInAccount signIn(Context context, String email) {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccountAndScopes(new Account(email, "com.google"), new Scope(DriveScopes.DRIVE_FILE));
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE)).requestEmail().build();
        // kept where Google Sign-In keeps it, in its store and in its cache of the last account
        zbn.zbc(context).zbe(options, account);
        return account;
    }

    /** Idles the main looper (and the given ones) until the condition holds, for up to 20 s. */
    public static void await(BooleanSupplier condition, Looper... loopers) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : loopers) {
                shadowOf(looper).idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the enqueued JobIntentService work, in order, as the job host would; returns how many. */
    @SuppressWarnings("unchecked")
    public static int runJobs() throws Exception {
        int count = 0;
        while (!JobHost.work.isEmpty()) {
            Object[] job = JobHost.work.remove(0);
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(((JobInfo) job[0]).getService().getClassName());
            Service service = Robolectric.buildService(cls).create().get();
            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, ((JobWorkItem) job[1]).getIntent());
            count++;
        }
        return count;
    }

    public static int pendingJobs() {
        return JobHost.work.size();
    }

    /** The sign-in service's token for a signed-in account: one issued by the Drive server. */
    @Implements(className = "com.google.android.gms.auth.GoogleAuthUtil", isInAndroidSdk = false)
    public static class TokenShadow {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) {
            return server.issueToken(accountName);
        }
    }

    /** Keeps the work enqueued with the job scheduler, for {@link #runJobs()}. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> work = java.util.Collections.synchronizedList(new ArrayList<>());

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            synchronized (work) {
                work.add(new Object[]{job, item});
            }
            return super.enqueue(job, item);
        }
    }
}
