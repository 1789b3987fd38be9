package com.sylatec.library.util;

import java.util.Currency;

public class CurrencyTypeCheckUtils {

    /** True for an ISO 4217 currency code such as "USD". */
    public static boolean isValidCurrencyType(String currencyType) {
        if (currencyType == null || currencyType.isEmpty()) {
            return false;
        }
        try {
            return Currency.getInstance(currencyType) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
