/*
 * Defines a debit or credit card kind and a set of card networks; each network pairs a regular
 * expression on a card number's leading digits with a minimum and maximum length.
 */
package in.dortarix.godel.core;

import java.io.Serializable;

public class CardTypes implements Serializable {
    private final String className = CardTypes.class.getName();

    public enum CardKind {
        DEBIT_CARD, CREDIT_CARD
    }

    public static enum CardType {
        /**
         * Patterns are anchored at the start and end in ".*", so they test only the prefix, e.g.
         * "4111..." fits VISA's "^4.*".
         */
        MAESTRO("^(5018|5020|5038|6304|6759|676[1-3]|6220).*", 12, 19),
        VISA("^4.*", 13, 16),
        MASTERCARD("^5[1-5].*", 16, 16),
        DINERSCLUB("^(36|38|30[0-5]).*", 14, 14),
        JCB("^35.*", 16, 16),
        DISCOVER("^(6011|65|64[4-9]|622[1-9]).*", 16, 16),
        AMEX("^3[47].*", 15, 15),
        /**
         * UNKNOWN's pattern matches any string and its range spans 1 to 100.
         */
        UNKNOWN(".*", 1, 100);

        private final String pattern;
        private final int minLength;
        private final int maxLength;

        CardType(String pattern, int minLength, int maxLength) {
            this.pattern = pattern;
            this.minLength = minLength;
            this.maxLength = maxLength;
        }
    }
}
