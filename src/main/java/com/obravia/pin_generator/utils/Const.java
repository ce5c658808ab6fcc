package com.obravia.pin_generator.utils;

public class Const {

    public static final String EXTRA_DATA = "extraData";
}
