/*
 * Checks account-side logic with no server started, under Robolectric so Android classes and an
 * application context exist. Each test stands alone: the JSON the pay-signing task builds for a
 * result code, which login platform is marked as last used, the usr parameter written into a
 * request URL, percent encoding and decoding, and chapter-recommendation rows written to and
 * counted in the database.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.account.Login.model.LoginPlatform;
import com.torbedor.iReader.account.Login.model.LoginPlatformRegistry;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.UrlProcessor;
import com.vellelor.cata.zyts.account.ChapterInfo;
import com.vellelor.cata.zyts.account.RecommendDatabase;
import com.vellelor.cata.zyts.oauth.OAuthEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import pay.alipay.AlipaySignTask;

/**
 * The account part's rules that need no server: pay-signing results, the login platform row,
 * the sign-in request's user, OAuth encoding, the day's chapter recommendation records.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPartTest {

    @Test
    public void paySigningResultJsonCarriesCodeAndMessage() throws Exception {
        // FAILED_CODE should give code -1 with the failure message. Any other code, here 0, gets
        // an empty msg rather than no msg key, since getString would throw on a missing key.
        JSONObject failed = new JSONObject(AlipaySignTask.buildResultJson(AlipaySignTask.FAILED_CODE));
        assertEquals(-1, failed.getInt("code"));
        assertEquals("支付失败", failed.getString("msg"));
        JSONObject other = new JSONObject(AlipaySignTask.buildResultJson(0));
        assertEquals(0, other.getInt("code"));
        assertEquals("", other.getString("msg"));
        // A null bundle renders as the text "null", not as an empty string or an exception.
        assertEquals("null", AlipaySignTask.bundleToString(null));
    }

    @Test
    public void loginPlatformsMarkOnlyTheLastUsed() {
        // With QQ given as the last-used type, exactly one entry should be marked, and that entry
        // must be the QQ one.
        ArrayList<LoginPlatform> platforms = LoginPlatformRegistry.getPlatforms(LoginType.ThirdPlatformQQ);
        int marked = 0;
        for (LoginPlatform p : platforms) {
            if (p.isLastUsed()) {
                marked++;
                assertEquals(LoginType.ThirdPlatformQQ, p.getType());
            }
        }
        // Counting, rather than stopping at the first match, also catches a list that marks two
        // platforms.
        assertEquals(1, marked);
        // With no last-used type, no platform may be marked.
        for (LoginPlatform p : LoginPlatformRegistry.getPlatforms(null)) {
            assertFalse(p.isLastUsed());
        }
    }

    @Test
    public void signRequestNamesTheCurrentUser() {
        // An existing usr value is replaced in place, and the parameters on both sides keep their
        // order.
        assertEquals("http://h/a?x=1&usr=u2&y=2", UrlProcessor.INSTANCE.process("http://h/a?x=1&usr=u1&y=2", "u2"));
        // Without a usr parameter, it is appended with & when a query already exists.
        assertEquals("http://h/a?x=1&usr=u2", UrlProcessor.INSTANCE.process("http://h/a?x=1", "u2"));
        // With no query at all, it is appended with ? instead.
        assertEquals("http://h/a?usr=u2", UrlProcessor.INSTANCE.process("http://h/a", "u2"));
        // An empty user on an empty usr leaves the URL unchanged, with no second usr added.
        assertEquals("http://h/a?usr=", UrlProcessor.INSTANCE.process("http://h/a?usr=", ""));
    }

    @Test
    public void oauthEncodingFollowsThePercentRules() {
        // A space becomes %20 rather than +, * becomes %2A and & becomes %26, while ~ stays
        // literal.
        assertEquals("a%20b~%2A%26", OAuthEncoder.encode("a b~*&"));
        assertEquals("a b~*&", OAuthEncoder.decode("a%20b~%2A%26"));
        // Null input yields an empty string instead of throwing.
        assertTrue(OAuthEncoder.encode(null).isEmpty());
    }

    @Test
    public void chapterRecommendRecordsAreReadBack() {
        RecommendDatabase db = RecommendDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        db.insertRecord(new ChapterInfo("u1", 7, 3, now, true));
        // The duplicate for chapter 3 must not count twice. Three inserts name two distinct
        // chapters (3 and 5), so the count for u1, 7 and now is 2.
        db.insertRecord(new ChapterInfo("u1", 7, 3, now, true));
        db.insertRecord(new ChapterInfo("u1", 7, 5, now, true));
        assertEquals(2, db.countRecommendedChapters("u1", 7, now));
        assertTrue(db.isChapterRecommended(new ChapterInfo("u1", 7, 5, now, true)));
        // Chapter 4 was never inserted, so it reads back as not recommended even with the same
        // user, first number and time.
        assertFalse(db.isChapterRecommended(new ChapterInfo("u1", 7, 4, now, true)));
    }
}
