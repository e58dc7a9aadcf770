/*
 * Stand-in for the rilixtech CountryCodePicker's Country (library not served): a country as its ISO 3166
 * code and its international dialling code (without "+").
 */
package com.rilixtech.widget.countrycodepicker;

import java.util.Locale;

public class Country {
    private final String iso;
    private final String phoneCode;

    Country(String iso, String phoneCode) {
        this.iso = iso;
        this.phoneCode = phoneCode;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    /** The country's name in the device language. */
    String getName() {
        return new Locale("", iso).getDisplayCountry();
    }

    /** The flag emoji, made of the two regional indicator letters of the ISO code. */
    String getFlag() {
        return new String(Character.toChars(0x1F1E6 + iso.charAt(0) - 'A'))
                + new String(Character.toChars(0x1F1E6 + iso.charAt(1) - 'A'));
    }
}
