/*
 * Byte codes for a message's type field; 127 is the largest value a byte can hold.
 */
package app.push;

public class MessageType {
    public static final byte TYPE_NONE = 0;

    public static final byte TYPE_NORMAL = 1;

    public static final byte TYPE_URGENT = 2;

    public static final byte TYPE_CUSTOM = 127;
}
