/*
 * Plain JUnit checks that GenderPreference keeps the choice as bit flags: selecting MALE reads 1,
 * unselecting it reads 0 again, and selecting 3 sets both the MALE and FEMALE bits and reads back
 * as BOTH.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The gender choice of the onboarding page: bits, so "just browse" (3) is both.
 */
public class GenderPreferenceTest {

    @Test
    public void selectAndUnselectToggleBits() {
        GenderPreference p = new GenderPreference();
        assertEquals(0, p.getSelectedValue());
        p.select(GenderPreference.MALE);
        assertTrue(p.isSelected(GenderPreference.MALE));
        assertFalse(p.isSelected(GenderPreference.FEMALE));
        assertEquals(1, p.getSelectedValue());
        p.unselect(GenderPreference.MALE);
        assertEquals(0, p.getSelectedValue());
    }

    @Test
    public void browseSelectsBoth() {
        GenderPreference p = new GenderPreference();
        // The value 3 holds both flags at once, so isSelected is true for each of them on its own.
        p.select(3);
        assertTrue(p.isSelected(GenderPreference.MALE));
        assertTrue(p.isSelected(GenderPreference.FEMALE));
        assertEquals(GenderPreference.BOTH, p.getSelectedValue());
    }
}
