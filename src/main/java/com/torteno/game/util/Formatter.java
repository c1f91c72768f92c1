package com.torteno.game.util;

/**
 * Numbers as the HUD shows them.
 */
public final class Formatter {
    private Formatter() {
    }

    /**
     * Groups of three digits split by commas: 1234567 gives "1,234,567".
     */
    public static String format(long value) {
        String digits = Long.toString(Math.abs(value));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                text.append(',');
            }
            text.append(digits.charAt(i));
        }
        return (value < 0 ? "-" : "") + text;
    }

    /**
     * A time in seconds as minutes and seconds, rounded up: 75.2 gives "1:16". The HUD passes the
     * time left as a negative number, so the sign is dropped.
     */
    public static String format(float seconds) {
        int total = (int) Math.ceil(Math.abs(seconds));
        return total / 60 + ":" + (total % 60 < 10 ? "0" : "") + total % 60;
    }
}
