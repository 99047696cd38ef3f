package com.zenlatix.wabouserpayment.inter;

import com.google.gson.JsonElement;

/**
 * Turns the "data" of a server answer into the call's result.
 */
public interface ResponseParser<T> {
    T parse(JsonElement data);
}
