/*
 * Checks push data in three forms: a Message written with MessageWriter into a ByteBuffer and read
 * back with MessageReader, including content sent as deflated bytes; a PushPacket parsed from JSON
 * or from DES-encrypted Base64 text keyed with PushPacket.SALT; and MessageIdHistory, which
 * remembers a bounded set of message ids and persists them. deflate and roundTrip prepare the
 * inputs for the wire test.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import io.MessageReader;
import io.MessageWriter;

/**
 * Push messages on the wire (plain and compressed), push packets (plain and DES-encrypted), and
 * the history of message ids that keeps a message from being shown twice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushPayloadTest {

    /**
     * Compresses with the java.util.zip defaults, draining output 256 bytes at a time until
     * finished; end then frees the compressor's native memory.
     */
    private static byte[] deflate(String text) {
        Deflater d = new Deflater();
        d.setInput(text.getBytes(StandardCharsets.UTF_8));
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    /**
     * The flip makes reading start at 0 and stop at what was written, and the remaining check
     * proves readFrom consumed exactly what writeTo produced.
     */
    private static Message roundTrip(Message m) {
        ByteBuffer buffer = ByteBuffer.allocate(4096);
        m.writeTo(new MessageWriter(buffer));
        buffer.flip();
        Message read = new Message();
        read.readFrom(new MessageReader(buffer));
        assertEquals(0, buffer.remaining());
        return read;
    }

    @Test
    public void messagesSurviveTheWirePlainAndCompressed() {
        // With "@" as the third argument the message reads back as broadcast with no tag; with
        // "u1" below it has a tag.
        Message plain = new Message(7, MessageType.TYPE_NORMAL, "@", "公告", "今天更新", 1000, 2000).setJobId(3);
        Message read = roundTrip(plain);
        assertEquals(7, read.getId());
        assertEquals(3, read.getJobId());
        assertEquals("公告", read.getTitle());
        assertEquals("今天更新", read.getContent());
        assertEquals(2000, read.getExpireTime());
        assertTrue(read.isBroadcast());
        assertFalse(read.hasTag());

        StringBuilder sb = new StringBuilder();
        // Twenty repeated sentences give text that compresses, and content is null so only
        // compressedContent carries it; the read side must inflate it back to the same string.
        for (int i = 0; i < 20; i++) {
            sb.append("第").append(i).append("章已更新。");
        }
        Message big = new Message(8, MessageType.TYPE_URGENT, "u1", "更新", null, 1, 2);
        big.compressedContent = deflate(sb.toString());
        read = roundTrip(big);
        assertEquals(sb.toString(), read.getContent());
        assertTrue(read.hasTag());
        // The JSON form must carry the inflated content as well.
        Message fromJson = new Message();
        fromJson.fromJson(read.toJson());
        assertEquals(read.getContent(), fromJson.getContent());
    }

    @Test
    public void packetsParsePlainAndEncrypted() throws Exception {
        // The expiry window runs from one second ago to one minute ahead, so isValid is true now.
        long now = System.currentTimeMillis();
        String json = "{\"action\":2,\"body\":{\"type\":5,\"data\":{\"url\":\"x\"}},"
                + "\"expire\":{\"start_time\":" + (now - 1000) + ",\"end_time\":" + (now + 60000) + "}}";
        PushPacket packet = PushPacket.parse(json, false);
        assertEquals(2, packet.action);
        assertEquals(5, packet.body.type);
        assertEquals("x", new JSONObject(packet.body.data).getString("url"));
        assertTrue(packet.isValid());

        // Plain "DES" uses the provider's default mode and padding, and Base64 DEFAULT adds line
        // breaks; parse with true must undo both.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(PushPacket.SALT.getBytes())));
        String encrypted = Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        assertEquals(2, PushPacket.parse(encrypted, true).action);

        // An empty string and a packet with no body both parse to null rather than throwing.
        assertNull(PushPacket.parse("", false));
        assertNull(PushPacket.parse("{\"action\":1}", false));
        // An end time ten milliseconds in the past still parses but fails isValid.
        String expired = json.replace(String.valueOf(now + 60000), String.valueOf(now - 10));
        assertFalse(PushPacket.parse(expired, false).isValid());
    }

    @Test
    public void historyKnowsTheLastTenIdsAcrossRestarts() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // Ids 1 to 12 are new, so each add returns true; repeating 12 returns false, and only
        // MAX_SIZE ids are kept after the twelve adds.
        MessageIdHistory history = new MessageIdHistory();
        for (int i = 1; i <= 12; i++) {
            assertTrue(history.add(new Message(i, MessageType.TYPE_NORMAL, "@", "t", "c", 0, 0)));
        }
        assertFalse(history.add(new Message(12, MessageType.TYPE_NORMAL, "@", "t", "c", 0, 0)));
        assertEquals(MessageIdHistory.MAX_SIZE, history.messageIds.size());
        history.save();

        // A new history loads what save stored; with the oldest ids dropped first, id 1 is
        // accepted again while 5 is still remembered.
        MessageIdHistory restored = new MessageIdHistory();
        assertEquals(history.messageIds, restored.messageIds);
        // the oldest ids fell out
        assertTrue(restored.add(new Message(1, MessageType.TYPE_NORMAL, "@", "t", "c", 0, 0)));
        assertFalse(restored.add(new Message(5, MessageType.TYPE_NORMAL, "@", "t", "c", 0, 0)));
    }
}
