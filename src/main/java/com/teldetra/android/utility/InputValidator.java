/*
 * Checks an EditText's text against a rule chosen by an integer type code and shows the result on
 * the field itself. On failure validate sets an error message on the field; on success it clears
 * any earlier error; either way it returns whether the value passed. Country-dependent rules read
 * USER_COUNTRY_CODE from PreferenceStore.
 */
package com.teldetra.android.utility;

import android.widget.EditText;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    public static boolean validate(EditText input, int type, String label) {
        String value = input.getText().toString();

        boolean result = true;

        // Codes: 1 required, 2 email, 3 pin code, 4 mobile, 5 card number, 8 long text, 9 name, 10
        // city; any other code passes.
        switch (type) {
            case 1: // required
                if (value == null || value.trim().length() == 0) {
                    result = false;
                    input.setError(label + " is required");
                }
                break;

            case 2: // email
                if (value != null) {
                    // A value containing any of the three listed substrings fails even if it
                    // matches the email pattern below, which must also match.
                    result = !value.contains(".con") && !value.contains("@shopvisitor.example") && !value.contains("@facebook.com");
                }

                if (!isValidEmail(value)) {
                    result = false;
                }

                if (!result) {
                    input.setError(label + " is invalid");
                }

                break;

            case 3: // pin code
                if (value != null) {
                    // USER_COUNTRY_CODE must already be stored, since get returns null otherwise
                    // and equals is called on it; outside IN every pin code passes.
                    if(PreferenceStore.getInstance().get("USER_COUNTRY_CODE").equals("IN")) {
                        // For IN, any length other than exactly 6 gets "must be 6 digit";
                        // characters are not checked, so "AB12CD" passes.
                        if (value.length() >= 6 && value.length() <= 6) {
                            if (value.length() > 9 || value.length() < 4) {
                                result = false;
                                input.setError(label + " is invalid");
                            }
                        } else {
                            result = false;
                            input.setError(label + " must be 6 digit");
                        }
                    }
                }
                break;

            case 4: // mobile number
                if (value != null) {
                    int length = value.trim().length();

                    if(PreferenceStore.getInstance().get("USER_COUNTRY_CODE").equals("IN")) {
                        // Lengths count the trimmed text: 10 characters, 12 starting with "91", or
                        // 11 starting with "0" pass this step, e.g. "919876543210".
                        result = length == 10 || (length == 12 && value.startsWith("91")) || (length == 11 && value.startsWith("0"));
                        if (!result) {
                            input.setError(label + " is invalid");
                        } else {
                            // The last ten characters of the untrimmed text must begin with 7, 8
                            // or 9, so "06876543210" passes the length rule but fails here.
                            String last10Digits = value.substring(value.length() - 10);
                            Character firstDigit = last10Digits.charAt(0);
                            List<String> allowedDigits = Arrays.asList("7", "8", "9");
                            if (!allowedDigits.contains(firstDigit.toString())) {
                                input.setError("Please enter a valid Indian mobile number");
                                result = false;
                            }
                        }
                    } else {
                        result = (length >= 8 && length <= 14);
                        if (!result) {
                            input.setError(label + " is invalid");
                        }
                    }
                }

                break;

            case 5:
                if (value != null) {
                    result = CardUtils.isValid(value);

                    if (!result) {
                        input.setError(label + " is invalid");
                    }
                }
                break;

            case 9: // name
                if (value != null) {
                    result = !hasSpecialCharacters(value);

                    if (!result) {
                        input.setError("Special characters not allowed in name");
                    }
                }
                break;

            case 10: // city
                if (value != null) {
                    result = !hasSpecialCharacters(value);

                    if (!result) {
                        input.setError("Special characters not allowed in city");
                    }
                }
                break;

            case 8: // long text
                if (value != null) {
                    if (value.length() < 20) {
                        result = false;
                        input.setError(label + " must be more than 20 character");
                    }
                    // A value that is itself a valid email also fails; this error is set last, so
                    // it replaces the length message when both apply.
                    if (isValidEmail(value)) {
                        result = false;
                        input.setError(label + " is invalid");
                    }
                }
                break;
        }

        if (result) {
            // Clearing only on success removes an error left by an earlier failed call.
            input.setError(null);
        }

        return result;
    }

    public static boolean isValidEmail(String email) {
        String expression = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(expression);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean hasSpecialCharacters(String text) {
        // Any character other than a letter, digit, dot or space counts, so "O'Brien" and
        // "Jean-Luc" are rejected.
        String expression = "[^a-z0-9. ]";
        Pattern p = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        return m.find();
    }
}
