/*
 * A callback interface with one method that takes no arguments and returns nothing.
 */
package com.obravia.pin_generator.custom;

public interface CustomCallback {
    void onCallback();
}
