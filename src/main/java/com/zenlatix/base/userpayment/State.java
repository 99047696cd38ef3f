package com.zenlatix.base.userpayment;

/**
 * A result code and message; 0 is success on the server. Sent to the game as {"code":..,"msg":..}.
 */
public class State {
    private int code;
    private String msg;

    public State(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * A new State with the same code and the text appended; this one is left as it is.
     */
    public State withMsg(String text) {
        return new State(code, msg + " " + text);
    }

    @Override
    public String toString() {
        return "code:" + code + " msg:" + msg;
    }
}
