/*
 * Plain holder pairing a user name with a message text.
 */
package com.obravia.pin_generator.model;

public class CustomMessage {
    public String UserName;
    public String Message;
}
