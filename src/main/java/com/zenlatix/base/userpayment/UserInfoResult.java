package com.zenlatix.base.userpayment;

import java.util.Map;

/**
 * Server answer with an account and its bindings (login type name to the id bound).
 */
public class UserInfoResult {
    private long gameAccountId;
    private Map<String, String> bindings;
}
