package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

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
        KeyStore keyStore = DriveHost.keyStore(HOSTS);
        File store = File.createTempFile("signal", ".p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            keyStore.store(out, "secret123".toCharArray());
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

    /** The launcher's screen, then its menu's baby monitor; with subscribed, test code reports the subscription. */
    static BabyMonitorFragment babyMonitor(boolean subscribed) {
        GalleryActivity activity = (GalleryActivity) ServiceHost.mainScreen().requireActivity();
        if (subscribed) {
            activity.acknowledgedPurchase(false, true);
        }
        // through the photos, whose screen uses no camera: leaving the camera screen stops its preview,
        // and the stopped service is gone (destroyed after stopSelf)
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_photos));
        ServiceHost.idle();
        assertFalse(MainService.IS_ACTIVITY_RUNNING);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_baby_monitor));
        ServiceHost.idle();
        return (BabyMonitorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
    }

    /** Idles the main looper and the camera's background looper until the condition holds, for up to 20 s. */
    static void await(MainService camera, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (camera != null) {
                shadowOf(camera.mBackgroundHandler.getLooper()).idle();
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The camera's frames reach the other end's renderer, which (fitting them) takes their 4:3 shape. */
    static void showsTheCamerasFrames(MainService camera, Supplier<VideoFrame> frame, SurfaceViewRenderer renderer)
            throws InterruptedException {
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        int upTo640 = View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.AT_MOST);
        renderer.measure(upTo640, upTo640);
        assertEquals(640, renderer.getMeasuredHeight());
        await(camera, () -> {
            camera.webRTCClient.videoSource.getCapturerObserver().onFrameCaptured(frame.get());
            renderer.measure(upTo640, upTo640);
            return renderer.getMeasuredHeight() == 480;
        });
    }

    /** Loads the app's own classes again (a second device); everything else is shared with the host. */
    static final class SecondDevice extends ClassLoader {
        SecondDevice(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("com.selvitro.")) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        if (in == null) {
                            throw new ClassNotFoundException(name);
                        }
                        byte[] bytes = in.readAllBytes();
                        loaded = defineClass(name, bytes, 0, bytes.length);
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
                return loaded;
            }
        }
    }
}
