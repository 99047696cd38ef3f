package com.zenlatix.waboandroidsdk;

import com.zenlatix.base.userpayment.UserPaymentInterface;

/**
 * Finds the account and payment part by class name; null when it is not in the build.
 */
public class UserPaymentFactory {
    public static UserPaymentInterface newInstance() {
        return (UserPaymentInterface) AdapterInterfaceFactory.newByName("com.zenlatix.wabouserpayment.UserPaymentSDK");
    }
}
