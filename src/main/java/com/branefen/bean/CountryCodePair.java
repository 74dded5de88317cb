/*
 * Immutable holder for one country name and its calling code, filled from JSON by
 * CountryCodeAdapter; either field may be an empty string.
 */
package com.branefen.bean;

/**
 * One row of raw/countrycode: a country name and its calling code, e.g. 中国 / 86.
 */
public class CountryCodePair {
    private String country;
    private String code;

    public CountryCodePair(String country, String code) {
        this.country = country;
        this.code = code;
    }

    public String getCountry() {
        return country;
    }

    public String getCode() {
        return code;
    }
}
