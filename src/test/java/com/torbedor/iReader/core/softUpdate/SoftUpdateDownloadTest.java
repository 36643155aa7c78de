package com.torbedor.iReader.core.softUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;
import testing.Backend;

/**
 * The app update (SoftUpdateManager with FileDownloadManager): the release the backend replacement
 * offers is stored, its package is downloaded, and a package that is not signed like the app is
 * not installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoftUpdateDownloadTest {

    @After
    public void tearDown() {
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** One test: the managers and their database are shared statics. */
    @Test
    public void downloadsTheOfferedPackageAndRefusesAnUnsignedOne() throws Exception {
        Application base = RuntimeEnvironment.getApplication();
        IreaderApplication app = Backend.bareApplication();
        String server = StubServer.start();
        System.setProperty(URL.SERVER_URL_PROPERTY, server);

        // the first check records the running version (a change of version drops stored updates)
        assertEquals(0, SoftUpdateManager.getDownloadStatus(base));
        // an old client is offered the release; its answer is stored
        String release = get(server + "/zyapi/app/update?p3=1");
        SoftUpdateManager.handleServerResponse(release, false);
        String apk = SoftUpdateManager.getApkPath();
        assertTrue(apk, apk.endsWith("ireader_7350.apk"));

        // the package is downloaded as a type-6 file, marked as the app's own update
        SoftUpdateManager.startDownload(false);
        FileDownloadInfor info = FileDownloadManager.getInstance().getProperty(apk);
        assertNotNull(info);
        assertEquals(6, info.mType);
        assertTrue(info.mFileInforExt.isIreader());
        long end = System.currentTimeMillis() + 10000;
        while (info.mDownload_INFO.downloadStatus != 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(4, info.mDownload_INFO.downloadStatus);
        assertTrue(FILE.read(apk).startsWith("stand-in update package"));
        assertEquals(4, SoftUpdateManager.getDownloadStatus(base));

        // it is not an APK signed like the app: it is not installed, the user is told
        end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(base.getString(R.string.update_apk_error), ShadowToast.getTextOfLatestToast());

        // "OK" (no newer release) drops the stored release and its download
        SoftUpdateManager.handleServerResponse("\"OK\"", false);
        assertEquals("", SoftUpdateManager.getApkPath());
        assertNull(FileDownloadManager.getInstance().getProperty(apk));
        assertFalse(FILE.isExist(apk));
    }
}
