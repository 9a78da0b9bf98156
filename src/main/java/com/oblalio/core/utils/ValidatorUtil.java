package com.oblalio.core.utils;

public class ValidatorUtil {
    /**
     * One weight for each of the 17 leading digits.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * A Chinese id card number: 15 digits, or 17 digits and the check digit (0-9 or X).
     */
    public static boolean isIDCard(String idCard) {
        if (idCard == null) return false;
        // A 15 digit number passes on its format alone, with no check digit.
        if (idCard.matches("\\d{15}")) return true;
        if (!idCard.matches("\\d{17}[\\dXx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 picks the expected check character: remainder 0 gives 1 and remainder 2 gives
        // X. A lower-case x matches.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }
}
