package com.letv.lepaysdk.smart;

/**
 * A server failure reply as SmartApiHandler reads it.
 */
public class JSONBase {

    /**
     * There is no setter, so desc stays null unless it is filled from outside this class.
     */
    private String desc;

    public String getDesc() {
        return desc;
    }
}
