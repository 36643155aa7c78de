/*
 * Feeds hand-written JSON to ParagraphIdeaChannel.parseResponse and checks the IdeaPage it
 * returns. The total comes from pageInfo.totalRecord and each item keeps its user fields. The
 * book, chapter and paragraph ids come from the channel's constructor, not from the response.
 */
package com.torbedor.iReader.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.torbedor.iReader.idea.bean.IdeaItem2;
import com.torbedor.iReader.idea.bean.IdeaPage;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Paragraph ideas (notes) as the server lists them: one page of a paragraph's ideas. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdeaChannelsTest {

    @Test
    public void paragraphPageIsStampedWithTheRequest() throws Exception {
        // The constructor takes book id 12, chapter 3 and paragraph 0.5, which the assertions
        // below expect to find on the parsed item.
        ParagraphIdeaChannel channel = new ParagraphIdeaChannel(12, 3, 0.5);
        IdeaPage page = channel.parseResponse("{\"pageInfo\":{\"totalRecord\":7},"
                + "\"data\":[{\"userName\":\"u1\",\"uniqueId\":\"k1\",\"isPublic\":true,\"chapterId\":9}]}");
        assertEquals(7, page.getTotalCount());
        IdeaItem2 item = page.getIdeas().get(0);
        assertEquals("u1", item.userName);
        assertEquals("k1", item.uniqueId);
        assertEquals(12, item.bookId);
        assertEquals(3, item.chapterId);          // the request's chapter, not the server's
        assertEquals(0.5, item.paragraphId, 0);
        // The JSON sends isPublic true, yet the parsed item is expected to read false.
        assertFalse(item.isPublic);
    }

    @Test(expected = JSONException.class)
    public void aPageWithoutDataFails() throws Exception {
        // A response with no data array throws JSONException rather than yielding an empty page.
        new ParagraphIdeaChannel(12, 3, 0.5).parseResponse("{\"pageInfo\":{\"totalRecord\":1}}");
    }
}
