/*
 * Plain holder of two string fields, nome and gerenteid, without behavior.
 */
package com.obravia.pin_generator.model;

public class Filter {
    public String nome;
    public String gerenteid;
}
