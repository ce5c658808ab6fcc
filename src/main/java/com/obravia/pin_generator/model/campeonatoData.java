/*
 * Empty class with no fields or methods.
 */
package com.obravia.pin_generator.model;

public class campeonatoData {
}
