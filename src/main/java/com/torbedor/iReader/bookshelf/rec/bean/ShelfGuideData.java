/*
 * Plain getters and setters over two nested beans, with no checks; sign and clock_in stay null
 * until set, so a caller must null-check each part before reading its flags, while an unset flag
 * inside a part reads as false.
 */
package com.torbedor.iReader.bookshelf.rec.bean;

/**
 * Body of the shelf guide answer: the account's daily sign-in state and cash clock-in state.
 */
public class ShelfGuideData {

    /**
     * Null until set, and getSign hands it back as is.
     */
    private SignBean sign;
    private ClockInBean clock_in;

    public SignBean getSign() {
        return sign;
    }

    public void setSign(SignBean sign) {
        this.sign = sign;
    }

    public ClockInBean getClock_in() {
        return clock_in;
    }

    public void setClock_in(ClockInBean clock_in) {
        this.clock_in = clock_in;
    }

    @Override
    public String toString() {
        // Each part's own toString is used, so a missing part prints as null.
        return "ShelfGuideData{sign=" + sign + ", clock_in=" + clock_in + '}';
    }

    /** Sign-in: whether it is on, whether signed today, and the days signed in a row. */
    public static class SignBean {
        /**
         * Unset flags default to false, and sign_num to 0.
         */
        private boolean status;
        private boolean is_sign;
        /**
         * A count of days in a row; nothing here keeps it non-negative or in step with is_sign.
         */
        private int sign_num;

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public boolean isIs_sign() {
            return is_sign;
        }

        public void setIs_sign(boolean is_sign) {
            this.is_sign = is_sign;
        }

        public int getSign_num() {
            return sign_num;
        }

        public void setSign_num(int sign_num) {
            this.sign_num = sign_num;
        }

        @Override
        public String toString() {
            return "SignBean{status=" + status + ", is_sign=" + is_sign + ", sign_num=" + sign_num + '}';
        }
    }

    /** Cash clock-in: whether it is on and whether done today. */
    public static class ClockInBean {
        /**
         * Both default to false, so a ClockInBean built without values reads as off and not done
         * today.
         */
        private boolean status;
        private boolean is_clock_in;

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public boolean isIs_clock_in() {
            return is_clock_in;
        }

        public void setIs_clock_in(boolean is_clock_in) {
            this.is_clock_in = is_clock_in;
        }

        @Override
        public String toString() {
            return "ClockInBean{status=" + status + ", is_clock_in=" + is_clock_in + '}';
        }
    }
}
