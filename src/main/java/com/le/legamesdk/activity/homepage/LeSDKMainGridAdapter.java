package com.le.legamesdk.activity.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * Six fixed items for the home grid. The index order of img_text and img_icon must match the
 * switch in LeSDKMainActivity.
 */
public class LeSDKMainGridAdapter extends BaseAdapter {
    private int coupon_red;
    private int message_red;
    private String account = "";
    public int[] img_icon;
    public String[] img_text = new String[]{
            "游戏券", "银行卡", "收件箱", "支付安全", "交易记录", "客服帮助"
    };
    private Context mContext;
    public LeSDKMainGridAdapter(Context mContext, String account) {
        this.account = account;
        this.mContext = mContext;
        img_icon = new int[]{
                ResourceUtil.getDrawableResource(mContext, "lesdk_game_coupon_icon"),
                ResourceUtil.getDrawableResource(mContext, "lesdk_debit_card_icon"),
                ResourceUtil.getDrawableResource(mContext, "lesdk_messages_inbox_icon"),
                ResourceUtil.getDrawableResource(mContext, "lesdk_payment_security_icon"),
                ResourceUtil.getDrawableResource(mContext, "lesdk_trading_record_icon"),
                ResourceUtil.getDrawableResource(mContext, "lesdk_about_us_icon")
        };
        // The badge flags are read once here, so later changes to SharedPreferences need a new
        // adapter to show.
        final SharedPreferences hidesp = mContext.getSharedPreferences("letvsdk", Context.MODE_PRIVATE);
        coupon_red = hidesp.getInt(account + "_coupon_red", 0);
        message_red = hidesp.getInt(account + "_message_red", 0);
    }

    @Override
    public int getCount() {
        return img_text.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutResource(mContext, "lesdk_main_grid_item_layout"), parent, false);
        }

        // convertView may be reused, so every field is set again for each position.
        TextView tv = LeSDKMainViewHolder.get(convertView, ResourceUtil.getIdResource(mContext, "tv_item"));
        ImageView iv = LeSDKMainViewHolder.get(convertView, ResourceUtil.getIdResource(mContext, "iv_item"));

        iv.setBackgroundResource(img_icon[position]);
        tv.setText(img_text[position]);

        ImageView rs = LeSDKMainViewHolder.get(convertView, ResourceUtil.getIdResource(mContext, "red_spots"));
        // Only positions 0 (coupons) and 2 (inbox) can show the red spot; the others hide it,
        // since a recycled view may still show it.
        if (0 == position) {
            if (1 == coupon_red) {
                rs.setVisibility(View.VISIBLE);
            } else {
                rs.setVisibility(View.INVISIBLE);
            }
        } else if (2 == position) {
            if (1 == message_red) {
                rs.setVisibility(View.VISIBLE);
            } else {
                rs.setVisibility(View.INVISIBLE);
            }
        } else {
            rs.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
