/*
 * A mutable pair of a numeric type code and a text value, carried as HttpRequest's response and
 * passed to ResponseListener.
 */
package app.http;

public class TypedText {

    public short type;
    public String text;

    public TypedText(short type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public short getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(short type) {
        this.type = type;
    }
}
