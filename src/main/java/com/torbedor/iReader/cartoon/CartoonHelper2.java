package com.torbedor.iReader.cartoon;

/**
 * Reads a shelf item's read type as a cartoon type: a cartoon read type is one of the cartoon
 * book types (CartoonHelper.isCartoon); anything else is no cartoon (0).
 */
public class CartoonHelper2 {

    public static int getCartoonType(int readType) {
        return CartoonHelper.isCartoon(readType) ? readType : 0;
    }

    /** Whether a book of the given type is a cartoon (CartoonHelper.isCartoon). */
    public static boolean isCartoon(int type) {
        return CartoonHelper.isCartoon(type);
    }
}
