package com.zenlatix.wabouserpayment.bean;

/**
 * The check-login request: its token goes as the session token header; no body.
 */
public class UserAuthRead {
}
