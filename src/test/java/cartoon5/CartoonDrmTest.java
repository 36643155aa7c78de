/*
 * Checks CartoonDrmDownloader.requestToken against the stub server for a signed-in user. Each
 * request runs on its own thread, because requestToken blocks, and the result is read from the
 * DrmDownloadState it filled in. A free chapter leaves a non-empty token file and an info file
 * with message type 0 and a token. A paid chapter the user does not hold ends in STATE_FAILED with
 * the server's message and status, and no token file is written.
 */
package cartoon5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.cartoon.CartoonDrmDownloader;
import com.torbedor.iReader.core.drm.DrmFileHelper;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import testing.Backend;
import testing.ServerTest;

/**
 * The DRM token of a cartoon chapter (CartoonDrmDownloader.requestToken, which blocks its thread
 * until the server answers): a readable chapter's token is stored with its info; a paid chapter the
 * user does not hold is refused with the server's status and message, and nothing is stored.
 */
public class CartoonDrmTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(SPHelperTemp.class, "sInstance", null);
        // signIn must return 0 for the test to go on. Token requests are made as this user.
        assertEquals(0, Backend.signIn("u1002", "reader-1002"));
    }

    /**
     * The thread is joined for at most 10 s. The isAlive assertion turns a hang into a failure.
     * Because the join has returned with the thread finished, the fields it wrote into state are
     * visible here.
     */
    private static CartoonDrmDownloader.DrmDownloadState request(int chapterId) throws Exception {
        CartoonDrmDownloader.DrmDownloadState state = new CartoonDrmDownloader.DrmDownloadState();
        Thread t = new Thread(() -> new CartoonDrmDownloader("9001", chapterId, false, state).requestToken());
        t.start();
        t.join(10000);
        assertFalse("requestToken still waiting", t.isAlive());
        return state;
    }

    @Test
    public void freeChapterTokenIsStored() throws Exception {
        CartoonDrmDownloader.DrmDownloadState state = request(1);
        // When a token has been stored, the state is expected to be STATE_RETRY.
        assertEquals(CartoonDrmDownloader.DrmDownloadState.STATE_RETRY, state.state);
        assertTrue(new File(DrmFileHelper.getTokenFilePath(9001, 1)).length() > 0);
        JSONObject info = new JSONObject(FILE.read(DrmFileHelper.getTokenInfoPath(9001, 1)));
        assertEquals(0, info.getInt(CartoonDrmDownloader.MSG_TYPE_KEY));
        assertFalse(info.getString(CartoonDrmDownloader.TOKEN_KEY).isEmpty());
    }

    @Test
    public void unheldPaidChapterIsRefused() throws Exception {
        // The file is deleted first, so the exists check at the end proves this request wrote
        // nothing. It does not depend on what an earlier run left behind.
        new File(DrmFileHelper.getTokenFilePath(9001, 2)).delete();
        CartoonDrmDownloader.DrmDownloadState state = request(2);
        assertEquals(CartoonDrmDownloader.DrmDownloadState.STATE_FAILED, state.state);
        assertEquals("本话需购买后阅读", state.errorMessage);
        // Status and message are the server's refusal as passed through to the state.
        assertEquals(1, state.status);
        assertFalse(new File(DrmFileHelper.getTokenFilePath(9001, 2)).exists());
    }
}
