/*
 * Lets an enum-like type expose one integer value through getValue.
 */
package raldelor;

public interface ProtoEnum {
    int getValue();
}
