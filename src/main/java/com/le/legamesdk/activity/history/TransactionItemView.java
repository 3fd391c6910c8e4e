/*
 * Fills one row of the transaction list from a single transaction record: init finds three text
 * views by resource name and writes the name, price and creation time into them. init inflates
 * nothing, so the row layout must already contain those three views.
 */
package com.le.legamesdk.activity.history;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le.legamesdk.datamodel.LeTransactionModel;
import com.letv.lepaysdk.utils.ResourceUtil;

public class TransactionItemView extends RelativeLayout{
	
	public TransactionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(LeTransactionModel.LeTransactionInfo transactionInfo, TransactionListFragment.TransactionType type) {
		TextView appName = (TextView)findViewById(ResourceUtil.getIdResource(getContext(), "le_transaction_item_appName"));
		TextView price = (TextView)findViewById(ResourceUtil.getIdResource(getContext(), "le_transaction_item_price"));
		TextView createTime = (TextView)findViewById(ResourceUtil.getIdResource(getContext(), "le_transaction_item_create_time"));
		String name = transactionInfo.getAppName();
		// Consumption rows show the product title, and pay rows keep the app name.
		if (type == TransactionListFragment.TransactionType.consumptionRecord) {
			name = transactionInfo.getProductTitle();
		}
		// Empty values are shown empty, so a recycled row keeps no text from its previous item.
		if (!TextUtils.isEmpty(name)) {
			appName.setText(name);
		} else {
			appName.setText("");
		}
		// A price of -1 or lower counts as unknown and is shown empty.
		if (transactionInfo.getPrice() > -1) {
			// The price is printed with String.valueOf and gets no currency or decimal formatting,
			// so a price of 0 shows as "0".
			price.setText(String.valueOf(transactionInfo.getPrice()));
		} else {
			price.setText("");
		}
		if (!TextUtils.isEmpty(transactionInfo.getCreateTime())) {
			createTime.setText(transactionInfo.getCreateTime());
		} else {
			createTime.setText("");
		}
	}
}
