package com.letv.lepaysdk.coin;

/**
 * The keys of the pay password keypad: the digits in order (ordinal = digit), delete one, and
 * delete all (a long press on delete).
 */
public enum KeyboardEnum {
    /**
     * Keep the digits first and in order: PayPasswordView appends ordinal() as the digit.
     */
    zero, one, two, three, four, five, six, seven, eight, nine, del, longdel
}
