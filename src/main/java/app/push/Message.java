/*
 * A push message that moves between three forms: a binary frame read and written through
 * MessageReader and MessageWriter, a JSON object with snake_case keys, and plain fields exposed
 * through Lombok accessors. readFrom and writeTo must list the fields in the same order, because
 * the frame carries no field names. Content travels either as compressed bytes, kept in
 * compressedContent and expanded through Compressor, or as plain UTF-8 bytes, with a boolean flag
 * in front saying which. The tag decides whether a message is a broadcast, targeted or untagged.
 */
package app.push;

import io.MessageReader;
import io.MessageWriter;
import util.Compressor;

import java.util.Arrays;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

@Getter
@Setter
public class Message {
    public static final int COMPRESS_THRESHOLD = 60;
    public long id;
    public byte type;
    public long jobId;
    public String tag;
    public String title;
    public String content;
    public long createTime;
    public long expireTime;

    /**
     * Kept out of the Lombok accessors and marked transient. In this class only readFrom sets it,
     * and writeTo then resends the same compressed bytes.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    public transient byte[] compressedContent;

    public Message(long id, byte type, String tag, String title, String content, long createTime, long expireTime) {
        this.id = id;
        this.type = type;
        this.tag = tag;
        this.title = title;
        this.content = content;
        this.createTime = createTime;
        this.expireTime = expireTime;
    }

    /**
     * Leaves every field at its default, including a null tag, until readFrom or fromJson fills
     * them.
     */
    public Message() {
    }

    public void decompressContent() {
        this.content = Compressor.decompress(this.compressedContent);
    }

    /**
     * A JSON error is printed, and the object is returned holding whatever keys were put before
     * the failure.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", this.id);
            jsonObject.put("type", this.type);
            jsonObject.put("job_id", this.jobId);
            jsonObject.put("tag", this.tag);
            jsonObject.put("title", this.title);
            jsonObject.put("content", this.content);
            jsonObject.put("create_ts", this.createTime);
            jsonObject.put("expire_ts", this.expireTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Missing keys become 0 or an empty string through the opt methods, so the tag is never null
     * afterwards. The type is cut down to a byte, so 300 becomes 44.
     */
    public void fromJson(JSONObject jsonObject) {
        this.id = jsonObject.optLong("id");
        this.type = (byte) jsonObject.optInt("type");
        this.jobId = jsonObject.optLong("job_id");
        this.tag = jsonObject.optString("tag");
        this.title = jsonObject.optString("title");
        this.content = jsonObject.optString("content");
        this.createTime = jsonObject.optLong("create_ts");
        this.expireTime = jsonObject.optLong("expire_ts");
    }

    /**
     * True only when the tag equals NetConstants.BROADCAST_TAG; the tag must not be null.
     */
    public boolean isBroadcast() {
        return tag.equals(NetConstants.BROADCAST_TAG);
    }

    public boolean isTagEmpty() {
        return tag.isEmpty();
    }

    /**
     * A tag counts only when it is neither empty nor the broadcast tag.
     */
    public boolean hasTag() {
        return !tag.isEmpty() && !tag.equals(NetConstants.BROADCAST_TAG);
    }

    public void readFrom(MessageReader reader) {
        this.id = reader.readLong();
        this.type = reader.readByte();
        this.jobId = reader.readLong();
        this.tag = reader.readString();
        this.title = reader.readString();

        // The flag written by writeTo chooses between compressed and raw content.
        if (reader.readBoolean()) {
            this.compressedContent = reader.readBytes();
            this.decompressContent();
        } else {
            this.content = new String(reader.readBytes(), NetConstants.CHARSET);
        }

        this.createTime = reader.readLong();
        this.expireTime = reader.readLong();
    }

    public void writeTo(MessageWriter writer) {

        writer.writeLong(this.id);
        writer.writeByte(this.type);
        writer.writeLong(this.jobId);
        writer.writeString(this.tag);
        writer.writeString(this.title);

        // A message that arrived compressed is written compressed. Otherwise the content is sent
        // as UTF-8 bytes and must not be null.
        if (this.compressedContent != null) {
            writer.writeBoolean(true);
            writer.writeBytes(this.compressedContent);
        } else {
            writer.writeBoolean(false);
            writer.writeBytes(this.content.getBytes(NetConstants.CHARSET));
        }

        writer.writeLong(this.createTime);
        writer.writeLong(this.expireTime);
    }

    public Message setJobId(long jobId) {
        this.jobId = jobId;
        return this;
    }

    @Override
    public String toString() {
        return "MessageInfo{id=" + id + ", type=" + (int) type + ", jobId=" + jobId + ", tag='" + tag
                + "', title='" + title + "', content='" + content + "', createTs=" + createTime + ", expireTs=" + expireTime
                + ", compressedContent=" + Arrays.toString(compressedContent) + "}";
    }
}
