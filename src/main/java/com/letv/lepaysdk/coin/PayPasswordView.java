/*
 * Builds the pay password view from a layout, shows the amount and wires the ten digit keys and
 * the delete key to parseActionType. That method keeps the typed digits in a buffer and redraws
 * the six boxes after each key, one dot per digit. It calls onSurePay when the sixth digit lands.
 * The buffer stays full after that, and further digits are ignored until a delete key shortens it.
 */
package com.letv.lepaysdk.coin;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * The pay password screen (layout lepay_paypassword_acitivity): the amount, six boxes and a
 * number keypad. The sixth digit hands the password to OnPayListener.onSurePay.
 */
public class PayPasswordView {

    /**
     * Ids of the digit keys in digit order; index i is wired to KeyboardEnum value i.
     */
    private static final String[] DIGIT_KEYS = {"pay_keyboard_zero", "pay_keyboard_one",
            "pay_keyboard_two", "pay_keyboard_three", "pay_keyboard_four", "pay_keyboard_five",
            "pay_keyboard_sex", "pay_keyboard_seven", "pay_keyboard_eight", "pay_keyboard_nine"};

    public interface OnPayListener {
        void onSurePay(String password);

        void onCancelPay();
    }

    private final View view;
    private final OnPayListener listener;
    /**
     * One box per digit; its length is also the password length that parseActionType enforces.
     */
    private final TextView[] boxes = new TextView[6];
    private final StringBuilder password = new StringBuilder();

    public static PayPasswordView getInstance(String price, Activity context, OnPayListener listener) {
        return new PayPasswordView(price, context, listener);
    }

    private PayPasswordView(String price, Activity context, OnPayListener listener) {
        this.listener = listener;
        // Inflated with no parent; the caller places getView() in its own layout.
        view = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutResource(context, "lepay_paypassword_acitivity"), null);
        ((TextView) find(context, "textview2")).setText(context.getString(
                ResourceUtil.getStringResource(context, "lepay_pay_money"), price));
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = (TextView) find(context, "pay_box" + (i + 1));
        }
        for (int i = 0; i < DIGIT_KEYS.length; i++) {
            // Relies on the enum listing zero to nine first, in order.
            final KeyboardEnum key = KeyboardEnum.values()[i];
            find(context, DIGIT_KEYS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parseActionType(key);
                }
            });
        }
        View del = find(context, "pay_keyboard_del");
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parseActionType(KeyboardEnum.del);
            }
        });
        // A long press clears all digits; returning true consumes it, so the plain click does not
        // also fire.
        del.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                parseActionType(KeyboardEnum.longdel);
                return true;
            }
        });
    }

    private View find(Activity context, String id) {
        return view.findViewById(ResourceUtil.getIdResource(context, id));
    }

    public View getView() {
        return view;
    }

    public void parseActionType(KeyboardEnum type) {
        boolean complete = false;
        // A delete on an empty buffer does nothing, and a digit typed when six are already there
        // is dropped.
        if (type == KeyboardEnum.longdel) {
            password.setLength(0);
        } else if (type == KeyboardEnum.del) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else if (password.length() < boxes.length) {
            // Appends the ordinal as text: KeyboardEnum.seven has ordinal 7, so '7' is appended.
            password.append(type.ordinal());
            complete = password.length() == boxes.length;
        }
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i < password.length() ? "●" : "");
        }
        // complete is set only by the digit that makes six, so a redraw after a delete does not
        // submit again.
        if (complete) {
            listener.onSurePay(password.toString());
        }
    }
}
