/*
 * Holds four integer figures for a chapter-end gold display, the time and coin count for the
 * finished stage and for the next one, with a field-by-field change check and a helper that
 * converts seconds to minutes, rounding up.
 */
package com.vellelor.cata.zyts.gold;

public class GoldChapterEndBean {
    public int finishReadTime = 0;
    public int finishGoldCount = 0;
    public int nextReadDuration = 0;
    public int nextGoldCount = 0;

    /**
     * Returns true for a null argument or when any one of the four fields differs, and false only
     * when all four match.
     */
    public boolean differsFrom(GoldChapterEndBean other) {
        if (other == null) {
            return true;
        }
        if (other.finishReadTime != finishReadTime) {
            return true;
        }
        if (other.finishGoldCount != finishGoldCount) {
            return true;
        }
        if (other.nextReadDuration != nextReadDuration) {
            return true;
        }
        if (other.nextGoldCount != nextGoldCount) {
            return true;
        }
        return false;
    }

    public int secondsToMinutes(int seconds) {
        // Any leftover second adds a whole minute: 61 gives 1 + 1 = 2, 120 gives 2 + 0 = 2, and 0
        // gives 0. A negative input such as -61 gives -1, because its remainder is not positive.
        return seconds / 60 + (seconds % 60 > 0 ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GoldChapterEndBean{")
                .append("finishReadTime=")
                .append(finishReadTime)
                .append(", finishGoldCount=")
                .append(finishGoldCount)
                .append(", nextReadDuration=")
                .append(nextReadDuration)
                .append(", nextGoldCount=")
                .append(nextGoldCount)
                .append('}');

        return sb.toString();
    }
}
