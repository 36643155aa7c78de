/*
 * Immutable name/value pair that compares by name, then by value, and encodes itself as name=value
 * for query strings; equality and hash code use both fields.
 */
package com.vellelor.cata.zyts.oauth;

/**
 * KV对，可以按照key-value来排序
 *
 */
public class NameValuePair implements Comparable<NameValuePair> {

    private final String name;

    private final String value;

    public NameValuePair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) return false;
        if (object == this) return true;
        if (!(object instanceof NameValuePair))
            return false;
        NameValuePair that = (NameValuePair)object;
        return that.name.equals(this.name)
                && that.value.equals(this.value);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode() + this.value.hashCode();
    }

    public String toEncodedString() {
        return OAuthEncoder.encode(name).concat("=").concat(OAuthEncoder.encode(value));
    }

    @Override
    public int compareTo(final NameValuePair that) {
        // Example: (a,2) sorts before (b,1), and equal names fall back to the values, so (a,1)
        // comes before (a,2). Both fields must be non-null here and in equals and hashCode.
        int result = this.name.compareTo(that.name);
        if (result == 0) {
            result = this.value.compareTo(that.value);
        }
        return result;
    }
}
