/*
 * Serializable holder for the wallets and banks a payment screen can offer, each with a display
 * name, image and code. It has no setters or constructor, so the fields stay null unless filled
 * reflectively, as a JSON parser does.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class BankWalletInfo implements Serializable {
    private ArrayList<Wallet> wallets;
    private ArrayList<Bank> banks;

    public ArrayList<Wallet> getWallets() {
        return wallets;
    }

    public ArrayList<Bank> getBanks() {
        return banks;
    }

    /**
     * One wallet option: name and image for display, and code to identify it.
     */
    public static class Wallet implements Serializable {
        private String name;
        private String image;
        private String code;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * One bank option. Besides name, image and code it carries short_name, a shorter display name.
     */
    public static class Bank implements Serializable {
        private String name;
        private String short_name;
        private String image;
        private String code;

        public String getName() {
            return name;
        }

        public String getShort_name() {
            return short_name;
        }

        public String getImage() {
            return image;
        }

        public String getCode() {
            return code;
        }
    }
}
