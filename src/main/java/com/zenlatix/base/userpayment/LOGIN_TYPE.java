/*
 * The three login kinds that a provider or a login, bind or unbind call can name.
 */
package com.zenlatix.base.userpayment;

public enum LOGIN_TYPE {
    DEVICE, GOOGLE_PLAY, FACEBOOK
}
