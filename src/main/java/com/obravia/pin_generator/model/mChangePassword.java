/*
 * Plain holder for an old password, a new one and its confirmation.
 */
package com.obravia.pin_generator.model;

public class mChangePassword {
    public String OldPassword;
    public String NewPassword;
    public String ConfirmPassword;
}
