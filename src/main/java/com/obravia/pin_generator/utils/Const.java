package com.obravia.pin_generator.utils;

/**
 * SERVER is read once at class load, so later changes to the property are ignored.
 */
public class Const {

    public static final String EXTRA_DATA = "extraData";

    // The house's server; runs and tests point it elsewhere with -Dpin_generator.server=<url>.
    public static final String SERVER = System.getProperty("pin_generator.server", "http://203.0.113.10:8081");
}
