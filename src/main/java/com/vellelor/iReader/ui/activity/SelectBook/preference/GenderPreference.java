package com.vellelor.iReader.ui.activity.SelectBook.preference;

/**
 * The genders a new user reads for, as bits: 1 male, 2 female; 3 (both) is "just browse".
 */
public class GenderPreference {

    public static final int MALE = 1;
    public static final int FEMALE = 2;
    public static final int BOTH = MALE | FEMALE;

    private int selected;

    public boolean isSelected(int gender) {
        return gender != 0 && (selected & gender) == gender;
    }

    public void select(int gender) {
        selected |= gender;
    }

    public void unselect(int gender) {
        selected &= ~gender;
    }

    /** The bits picked, 0 for none. */
    public int getSelectedValue() {
        return selected;
    }
}
