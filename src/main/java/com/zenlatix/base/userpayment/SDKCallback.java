package com.zenlatix.base.userpayment;

/**
 * Answer of an async account or payment call: exactly one of success or fail.
 */
public interface SDKCallback<T> {
    void success(T result);

    void fail(State state);
}
