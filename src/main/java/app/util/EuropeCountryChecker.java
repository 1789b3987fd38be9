package app.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class EuropeCountryChecker {

    /** EU members, the other EEA members (IS, LI, NO), the United Kingdom (GB, UK) and Switzerland. */
    private static final Set<String> CODES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO",
            "GB", "UK",
            "CH"));

    private EuropeCountryChecker() {
    }

    public static boolean isEuropeCountry(String countryCode) {
        return countryCode != null && CODES.contains(countryCode.trim().toUpperCase(Locale.US));
    }
}
