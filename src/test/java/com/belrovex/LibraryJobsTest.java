/*
 * Robolectric tests for the library's helper classes: a custom toast, a countdown that locks a
 * verification-code button, activity lists that are finished group by group, the network receiver
 * that restarts a channel, the crash handler that writes an hourly log file and exits, and the TLS
 * helpers. Work posted to the main looper runs only when a test idles that looper through
 * shadowOf, so every check on UI or receiver results follows such an idle. Channel starts are
 * counted as log lines under ApplicationHelper.TAG. The crash test changes JVM-wide settings and
 * restores them in a finally block, so later tests in the same JVM are unaffected.
 */
package com.belrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belderix.ap25.openalib.R;
import com.belderix.ap25.openalib.base.ApplicationHelper;
import com.belderix.ap25.openalib.network.core.HttpsManager;
import com.belderix.ap25.openalib.network.core.SSLUtil;
import com.belderix.ap25.openalib.utils.ActivityManagement;
import com.belderix.ap25.openalib.utils.AppUncaughtExceptionHandler;
import com.belderix.ap25.openalib.utils.CountDownTimerUtil;
import com.belderix.ap25.openalib.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Permission;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LibraryJobsTest extends JsTestBase {

    /**
     * Activity that counts its own finish() calls, so a test can tell whether a group removal
     * called finish again on an activity that was already finishing; super.finish() keeps the real
     * finishing state, so isFinishing() still works.
     */
    public static class CountingActivity extends FragmentActivity {
        /**
         * Package-private so the test reads it directly; starts at 0 for each instance.
         */
        int finishCalls;

        @Override
        public void finish() {
            finishCalls++;
            super.finish();
        }
    }

    @Test
    public void customToastShowsText() {
        ToastUtil.showCusToast("滤网需要更换");
        // The test expects showCusToast to produce a toast whose text is exactly the string passed
        // in.
        assertEquals("滤网需要更换", AccountJobsTest.lastToast());
    }

    /**
     * A 3000 ms timer with 1000 ms ticks: after the first idle the test expects a disabled button
     * with the grey background and the label 2s followed by send_again; after the clock passes the
     * total, the original state should be back.
     */
    @Test
    public void countDownGreysButtonThenRestoresIt() {
        TextView button = new TextView(activity);
        // The original drawable is kept so that assertSame can later prove the util put back this
        // very object, not a look-alike.
        Drawable original = new ColorDrawable(0xFF2E7D32);
        button.setBackground(original);
        new CountDownTimerUtil(3000, 1000, button).start();
        // A second timer built without a view runs alongside and nothing is asserted about it, so
        // this constructor only has to start and tick without throwing.
        new CountDownTimerUtil(3000, 1000).start();
        // idle() runs only what is due now and does not move the clock, so this shows the state
        // right after start().
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isEnabled());
        // getCreatedFromResId gives the resource the current background was inflated from, which
        // identifies the grey drawable.
        assertEquals(R.drawable.textview_bg_button_gray, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals("2s" + activity.getString(R.string.send_again), button.getText().toString());

        // Four seconds moves the looper clock past the 3000 ms total, so the timer's finish step
        // runs before the next checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(button.isEnabled());
        assertSame(original, button.getBackground());
        assertEquals(activity.getString(R.string.get_verift_code), button.getText().toString());
    }

    @Test
    public void activityGroupsFinishSeparately() {
        // Four activities are placed in three lists: main in the general list, two in the register
        // list and one in the pair-device list.
        CountingActivity main = Robolectric.buildActivity(CountingActivity.class).create().get();
        CountingActivity register = Robolectric.buildActivity(CountingActivity.class).create().get();
        CountingActivity registerDone = Robolectric.buildActivity(CountingActivity.class).create().get();
        CountingActivity pairing = Robolectric.buildActivity(CountingActivity.class).create().get();
        ActivityManagement management = ActivityManagement.getInstance();
        management.addActivity(main);
        management.addActivityRegiser(register);
        management.addActivityRegiser(registerDone);
        management.addActivityPairDevice(pairing);
        // Finishing registerDone before the group removal checks how removeRegisterAll treats an
        // activity that is already finishing.
        registerDone.finish();

        ActivityManagement.removeRegisterAll();
        assertTrue(register.isFinishing());
        // finishCalls staying at 1 means removeRegisterAll did not call finish a second time on
        // registerDone.
        assertEquals(1, registerDone.finishCalls);
        // The register removal must not touch the general or pair-device lists.
        assertFalse(main.isFinishing() || pairing.isFinishing());
        ActivityManagement.removePairDeviceAll();
        assertTrue(pairing.isFinishing());
        assertFalse(main.isFinishing());
        // By now main is the only unfinished activity, so this checks that removeAll reaches the
        // general list.
        ActivityManagement.removeAll();
        assertTrue(main.isFinishing());
    }

    /**
     * Count of log lines under ApplicationHelper.TAG; a test compares the count before and after a
     * broadcast to tell whether a channel start happened.
     */
    private int channelStarts() {
        return ShadowLog.getLogsForTag(ApplicationHelper.TAG).size();
    }

    /**
     * Sends the legacy CONNECTIVITY_ACTION with the NetworkInfo extra to the application, then
     * idles the main looper so registered receivers have run before the caller asserts.
     */
    private void broadcast(NetworkInfo networkInfo) {
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, networkInfo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelRestartsOnlyWhenNetworkReturnsAfterFailure() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, initChannel is expected to record CONNECTFAIL, which sets up the
        // failed state the later broadcast recovers from.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ApplicationHelper.initChannel(activity.getApplication());
        assertEquals("CONNECTFAIL", ApplicationHelper.connectStatus);

        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        int starts = channelStarts();
        // A disconnected broadcast while failed must not log another start.
        broadcast(down);
        assertEquals(starts, channelStarts());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The active network and the broadcast extra both say connected Wi-Fi, so the outcome does
        // not depend on which of the two the receiver reads.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        broadcast(wifi);
        assertEquals("CONNECTED", ApplicationHelper.connectStatus);

        // The count is taken again after the recovery, so the next check sees only what a second
        // connected broadcast adds, which should be nothing while already connected.
        starts = channelStarts();
        broadcast(wifi);
        assertEquals(starts, channelStarts());
    }

    @Test
    public void crashWritesHourFileThenExits() throws Exception {
        // The JVM default handler is saved because init may install this handler in its place, and
        // it is put back in the finally block.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        AppUncaughtExceptionHandler handler = AppUncaughtExceptionHandler.getInstance();
        handler.init(activity.getApplication());
        // Allows every other permission check but throws from checkExit, so System.exit inside the
        // handler becomes a SecurityException carrying the status instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("sensor failed"));
            // Reached only if uncaughtException returns without calling System.exit.
            fail("the handler must exit the process");
        } catch (SecurityException exit) {
            // The message carries the status passed to exit, so this checks that the handler exits
            // with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removing the manager and restoring the previous handler lets later tests in the same
            // JVM exit and crash normally.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The file name joins belrovex, the current time formatted as yyyyMMddHH and .txt, so
        // there is one file per clock hour.
        File log = new File(handler.getPath(), "belrovex" + new SimpleDateFormat("yyyyMMddHH").format(new Date()) + ".txt");
        // Polls until the file exists before reading it, in case the write completes after the
        // handler has been entered.
        await(log::exists);
        // contains() matches because Throwable.toString gives the full class name followed by a
        // colon and the message.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("IllegalStateException: sensor failed"));
    }

    @Test
    public void tlsHelpers() throws Exception {
        // The no-argument factory only has to exist; the test makes no connection with it.
        assertNotNull(SSLUtil.getSSLSocketFactory());
        // Three bytes do not form a key store, and the test expects getKeyManagers to give null
        // rather than throw.
        assertNull(SSLUtil.getKeyManagers(new ByteArrayInputStream(new byte[]{1, 2, 3}), "secret"));

        // Loads the PKCS12 trust store named by the javax.net.ssl.trustStore properties; its first
        // entry becomes the certificate both trust managers should accept.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            trusted.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        }
        X509Certificate[] known = {(X509Certificate) trusted.getCertificate(trusted.aliases().nextElement())};
        // A freshly made self-signed certificate that is in no trust store.
        X509Certificate[] stranger = {new HeldCertificate.Builder().commonName("stranger").build().certificate()};
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // init with a null KeyStore makes the JDK factory use its default trust store, which the
        // javax.net.ssl.trustStore properties choose.
        factory.init((KeyStore) null);
        X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
        HttpsManager.DefaultTrustManager manager = new HttpsManager.DefaultTrustManager();

        // The platform manager is checked first as a baseline, proving the certificate really is
        // trusted, so a failure on the next line points at DefaultTrustManager; the auth type
        // names ECDSA, matching the EC keys HeldCertificate makes by default.
        platform.checkServerTrusted(known, "ECDHE_ECDSA");
        manager.checkServerTrusted(known, "ECDHE_ECDSA");
        // Both managers must refuse the stranger; catching CertificateException is the passing
        // path.
        for (X509TrustManager trustManager : new X509TrustManager[]{platform, manager}) {
            try {
                trustManager.checkServerTrusted(stranger, "ECDHE_ECDSA");
                fail("an unknown certificate must be refused");
            } catch (CertificateException expected) {
            }
        }

        // One self-signed certificate serves as both the server's identity and the client's only
        // trust anchor.
        HeldCertificate own = new HeldCertificate.Builder().commonName("own-ca").build();
        try (MockWebServer web = new MockWebServer()) {
            // false serves TLS directly on the port instead of behind a CONNECT tunnel.
            web.useHttps(new HandshakeCertificates.Builder().heldCertificate(own).build().sslSocketFactory(), false);
            web.start(InetAddress.getByName("127.0.0.1"), 0);
            // A socket factory that trusts only the PEM of own; startHandshake throws if the
            // server's chain is not trusted, and a plain SSLSocket does no host-name check, so the
            // loopback address need not match the certificate name.
            SSLSocketFactory trustingOwn = SSLUtil.getSSLSocketFactory(new ByteArrayInputStream(own.certificatePem().getBytes("UTF-8")));
            try (SSLSocket socket = (SSLSocket) trustingOwn.createSocket("127.0.0.1", web.getPort())) {
                socket.startHandshake();
            }
        }
    }
}
