/*
 * Turns the list of LeBankCardInfo from BankCardActivity into BankCardItemView rows. It relays
 * each row's unbind click to the listener the activity sets. setDataList must run before the list
 * view asks for getCount, because the count reads the list directly.
 */
package com.le.legamesdk.activity.bankcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.le.legamesdk.datamodel.LeBankCardInfo;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.ArrayList;

public class BankCardAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<LeBankCardInfo> bankCardInfos;
	private BankCardAdapterListener listener;
	public BankCardAdapter(Context context) {
		this.context = context;
	}

	public void setBankCardAdapterListener(BankCardAdapterListener listener) {
		this.listener = listener;
	}
	public void setDataList(ArrayList<LeBankCardInfo> arrayList) {
		this.bankCardInfos = arrayList;
	}
	@Override
	public int getCount() {
		return bankCardInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Fixed values are returned here; rows are built by position from bankCardInfos in getView
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call rather than reusing convertView, so init runs on a
		// fresh view each time.
		BankCardItemView bankCardItemView = (BankCardItemView)LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "le_sdk_bank_card_item_view_layout"), null);
		bankCardItemView.init(bankCardInfos.get(position), new BankCardItemView.BankCardItemListener() {
			@Override
			public void onClickItem(String bankCardNumber) {
				// With no listener set, a tap on the unbind button does nothing.
				if (listener != null) {
					listener.onUnBindBankCard(bankCardNumber);
				}
			}
		});
		return bankCardItemView;
	}

	public interface BankCardAdapterListener {
		void onUnBindBankCard(String bankCardNumber);
	}
}
