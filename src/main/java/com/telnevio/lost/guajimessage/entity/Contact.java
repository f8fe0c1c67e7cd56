package com.telnevio.lost.guajimessage.entity;

/**
 * One stored number and its call flag: 1 when today's message has gone out, else 0.
 */
public class Contact {
    private String num;
    private int _id;
    private int call;

    public Contact(String num, int _id, int call) {
        this.num = num;
        this._id = _id;
        this.call = call;
    }

    public int getCall() {
        return call;
    }
}
