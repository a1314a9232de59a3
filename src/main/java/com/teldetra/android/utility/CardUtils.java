/*
 * getCardType sorts a number into a brand by its leading digits, isValid checks length and the
 * Luhn checksum, and cardImages maps brand names to drawables once initCardImages has filled it.
 * The brand strings getCardType returns are the map's keys, except UNKNOWN, which has no image.
 */
package com.teldetra.android.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Card number helpers: the card brand from the leading digits, the Luhn check, and one image per
 * brand (plain colour placeholders).
 */
public class CardUtils {
    /**
     * Shared static map; empty until initCardImages runs, and a later call replaces each entry.
     */
    public static Map<String, Drawable> cardImages = new HashMap<>();

    /**
     * Expects at least four leading digits unless the number starts with 4, 34 or 37; shorter
     * input makes substring throw, and non-digits make parseInt throw. Spaces are not stripped
     * here.
     */
    public static String getCardType(String number) {
        if (number.startsWith("4")) {
            return "VISA";
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return "AMEX";
        }
        // Only the first four characters count. For example, 2221 falls in the second Mastercard
        // range.
        int prefix = Integer.parseInt(number.substring(0, 4));
        if ((prefix >= 5100 && prefix <= 5599) || (prefix >= 2221 && prefix <= 2720)) {
            return "MASTERCARD";
        }
        // Runs after the Mastercard ranges: 5012 misses them and matches 50, and 6011 gives prefix
        // 6011, inside 5600 to 6999, so both are MAESTRO.
        if (number.startsWith("50") || (prefix >= 5600 && prefix <= 6999)) {
            return "MAESTRO";
        }
        return "UNKNOWN";
    }

    /**
     * Fills cardImages, resolving colours against the given theme (null for none).
     */
    public static void initCardImages(Context context, Resources.Theme theme) {
        Resources resources = context.getResources();
        // ResourcesCompat.getColor takes the theme even on Android versions whose own getColor
        // does not.
        cardImages.put("VISA", new ColorDrawable(ResourcesCompat.getColor(resources, android.R.color.holo_blue_dark, theme)));
        cardImages.put("AMEX", new ColorDrawable(ResourcesCompat.getColor(resources, android.R.color.holo_green_dark, theme)));
        cardImages.put("MASTERCARD", new ColorDrawable(ResourcesCompat.getColor(resources, android.R.color.holo_orange_dark, theme)));
        cardImages.put("MAESTRO", new ColorDrawable(ResourcesCompat.getColor(resources, android.R.color.holo_red_dark, theme)));
    }

    /**
     * True for 12 to 19 digits (spaces ignored) that pass the Luhn check.
     */
    public static boolean isValid(String number) {
        String digits = number.replace(" ", "");
        // matches tests the whole string, so any leftover character such as a dash fails, as does
        // a length outside 12 to 19 digits.
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            // i counts from the rightmost digit, so the check digit is i = 0 and is never doubled.
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            // Every second digit from the right is doubled. Subtracting 9 from a doubled value
            // over 9 equals adding its two digits: 7 doubles to 14 and becomes 5.
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        // Example: 4111111111111111 has seven doubled 1s (14), the doubled leading 4 (8) and eight
        // plain 1s (8), which sum to 30, so it is valid.
        return sum % 10 == 0;
    }
}
