/*
 * Holds mutable static endpoint strings for transactions and for listing and deleting saved cards,
 * plus a shared extras map that starts empty and that any code may fill.
 */
package com.teldetra.android.config;

import java.util.HashMap;
import java.util.Map;

public class PaymentConfig {
    public static String TRANSACTIONS_URL = "https://api.dortarix.in/txns";
    public static String CARD_LIST_URL = "https://api.dortarix.in/card/list";
    public static String CARD_DELETE_URL = "https://api.dortarix.in/card/delete";
    /** Extras sent with every payment request (PaymentRequest). */
    public static Map<String, String> REQUEST_EXTRAS = new HashMap<>();
}
