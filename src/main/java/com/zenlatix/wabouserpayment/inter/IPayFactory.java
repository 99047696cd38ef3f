/*
 * Returns the shared GooglePay instance for the "GOOGLE" pay type and null for any other string.
 */
package com.zenlatix.wabouserpayment.inter;

import com.zenlatix.wabouserpayment.impl.GooglePay;

public class IPayFactory {
    public static IPay getPay(String payType) {
        switch (payType) {
            case "GOOGLE":
                return GooglePay.instance;
        }
        return null;
    }
}
