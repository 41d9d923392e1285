package com.bravonex.baselib.util;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Shows a store price (in US dollars) in the user's locale, e.g. "1.99" as "$1.99" or "1,99 US$".
 */
public class PriceUtils {
    public static String getLocalPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        try {
            double value = Double.parseDouble(price);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(Currency.getInstance("USD"));
            return format.format(value);
        } catch (NumberFormatException e) {
            return price;
        }
    }
}
