/*
 * Lists the user's bound bank cards and lets the user unbind one. initView sets up a
 * pull-to-refresh LeListView whose onRefresh posts a LeBankCardInfo request for the userId from
 * the intent. On success the cards go to refreshData. On failure or an empty list, the list is
 * hidden and a message appears in the error text view. refreshData feeds one reused
 * BankCardAdapter whose unbind callback asks for confirmation and posts the card number to
 * URL_UNBIND_BANK_CARD. After either outcome of that post it triggers another refresh, so the list
 * reloads from the server.
 */
package com.le.legamesdk.activity.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.le.legamesdk.datamodel.LeBankCardInfo;
import com.le.legamesdk.network.UrlSet;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeConfirmDialog;
import com.le.legamesdk.widget.LeListView;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeRequestString;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BankCardActivity extends Activity {
	private LeLogUtil log = LeLogUtil.getInstance("BankCardActivity");

	private Context context;
	private String userId = "";
	/**
	 * Created on the first successful load and then reused, so later refreshes only swap its data
	 * list.
	 */
	private BankCardAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_bank_card"));
		context = this;
		Intent intent = getIntent();
		userId = intent.getStringExtra("USER_ID");
		log.i("---onCreate---userId = " + userId);
		initView(true);
    }

	/**
	 * onCreate passes true, which starts a load at once. onConfigurationChanged passes false,
	 * which rebinds views and listeners without refetching.
	 */
	private void initView(boolean isRefreshListViewData) {
		LeMainViewParent leMainViewParent = (LeMainViewParent)findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
		leMainViewParent.refreshView();
		LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
		actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
			@Override
			public void onClose() {
				LeActivityManager.closeAllActivity(BankCardActivity.this);
			}

			@Override
			public void onBack() {
				LeActivityManager.finishActivity(BankCardActivity.this);
			}
		});

		final TextView errorTextView = (TextView)findViewById(ResourceUtil.getIdResource(context, "le_bank_card_error_txt"));
		final LeListView leListView = (LeListView)findViewById(ResourceUtil.getIdResource(context, "le_sdk_binding_bank_card_list_view"));
		// Only pull-to-refresh is enabled; loading more and auto loading are off, which is why
		// onLoadMore is empty.
		leListView.setPullRefreshEnable(true);
		leListView.setPullLoadEnable(false);
		leListView.setAutoLoadEnable(false);
		leListView.setLeListViewListener(new LeListView.LeListViewListener() {
			@Override
			public void onRefresh() {
				LeBankCardInfo.Request request = LeBankCardInfo.Request.build(userId);
				LeHttp.post(BankCardActivity.this, request, new LeHttpCallBack<ArrayList<LeBankCardInfo>>() {
					@Override
					public void onFailure(int errorNo, String strMsg) {
						log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
						String showToast = BankCardActivity.this.getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error"));
						// The server message replaces the generic network-error text only when it
						// is non-empty and errorNo is not -1. For example, errorNo 500 with "busy"
						// shows "busy", while errorNo -1 with any message keeps the network-error
						// text.
						if ((!TextUtils.isEmpty(strMsg)) && (errorNo != -1)) {
							showToast = strMsg;
						}
						if ((errorTextView != null) && (leListView != null) && (context != null)) {
							errorTextView.setVisibility(View.VISIBLE);
							leListView.setVisibility(View.INVISIBLE);
							errorTextView.setText(showToast);
							leListView.stopRefresh();
							leListView.setRefreshTimeNow();
						}
					}

					@Override
					public void onSuccess(LeResponse<ArrayList<LeBankCardInfo>> response) {
						if ((errorTextView != null) && (leListView != null) && (context != null)) {
							// The refresh spinner is stopped before the response is inspected, so
							// a null response leaves the visible state unchanged.
							leListView.stopRefresh();
							leListView.setRefreshTimeNow();
							if (response != null) {
								ArrayList<LeBankCardInfo> bacBankCardInfos = response.getEntity();
								if ((bacBankCardInfos != null) && (bacBankCardInfos.size() > 0)) {
									errorTextView.setVisibility(View.INVISIBLE);
									leListView.setVisibility(View.VISIBLE);
									refreshData(leListView, bacBankCardInfos);
								} else {
									// A null or empty card list shows the no-data text both in the
									// error view and as a toast.
									String showText = getString(ResourceUtil.getStringResource(context, "le_sdk_no_load_bank_card_data"));
									errorTextView.setText(showText);
									errorTextView.setVisibility(View.VISIBLE);
									leListView.setVisibility(View.INVISIBLE);
									Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}, null);
			}

			@Override
			public void onLoadMore() {
			}
		});
		if (isRefreshListViewData) {
			// Starts the first load from code rather than waiting for a pull gesture, and stamps
			// the refresh time.
			leListView.autoRefresh();
			leListView.setRefreshTimeNow();
		}
	}


	/**
	 * Each call sets a new adapter listener that captures the current listView and then reattaches
	 * the adapter. The unbind flow therefore always refreshes the view passed in most recently.
	 */
	private void refreshData(final LeListView listView, ArrayList<LeBankCardInfo> bankCardInfoArrayList) {
		if (adapter == null) {
			adapter = new BankCardAdapter(context);
		}
		adapter.setDataList(bankCardInfoArrayList);
		adapter.setBankCardAdapterListener(new BankCardAdapter.BankCardAdapterListener() {
			@Override
			public void onUnBindBankCard(final String bankCardNumber) {
				// The network is checked before the dialog, so no confirmation appears while
				// offline.
				if (!LeDeviceUtil.isNetworkConnected(context)) {
					ToastUtil.showTopToast(context, BankCardActivity.this.getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error")));
					return;
				}
				LeConfirmDialog confirmDialog = new LeConfirmDialog(context, getString("le_sdk_confirm_unbind_bank_card"), getString("lepay_activity_dialog_btn_ok"), getString("lepay_activity_dialog_btn_cancel"), new LeConfirmDialog.LeConfirmListener() {
					@Override
					public void onRightButtonClick() {

					}

					@Override
					public void onLeftButtonClick() {
						// The request is a form-encoded POST with userId and cardNo. cardNo is the
						// full card number that the row passes up, not the masked text it
						// displays.
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("userId", userId);
						paramsMap.put("cardNo", bankCardNumber);
						LeRequestString unBindRequest = LeRequestString.build(UrlSet.URL_UNBIND_BANK_CARD, paramsMap, LeHttp.RequestMethod.POST,
								LeHttp.RequestParamsMethod.FORM, false);
						LeHttp.post(BankCardActivity.this, unBindRequest, new LeHttpCallBack<LeRequestString>() {
							@Override
							public void onFailure(int errorNo, String strMsg) {
								log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
								// The unbind-error text is the default. A non-empty message with
								// errorNo not -1 overrides it, and errorNo -1 switches to the
								// network-error text. For example, errorNo 0 with an empty message
								// shows the unbind-error text.
								String showToast = getString("le_sdk_unbind_bank_card_error");
								if ((!TextUtils.isEmpty(strMsg)) && (errorNo != -1)) {
									showToast = strMsg;
								} else if (errorNo == -1) {
									showToast = getString("sdk_net_error");
								}
								Toast.makeText(context, showToast, Toast.LENGTH_SHORT).show();
								// Reloading after a failure too keeps the list in line with
								// whatever the server now holds.
								listView.autoRefresh();
								listView.setRefreshTimeNow();
							}

							@Override
							public void onSuccess(LeResponse<LeRequestString> response) {
								// The card is unbound; a non-empty server message replaces the
								// success text.
								String showToast = getString("le_sdk_unbind_bank_card_success");
								if (!TextUtils.isEmpty(response.getMsg())) {
									showToast = response.getMsg();
								}
								Toast.makeText(context, showToast, Toast.LENGTH_SHORT).show();
								listView.autoRefresh();
								listView.setRefreshTimeNow();
							}
						}, null);
					}
				});
				confirmDialog.show();
			}
		});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Looks up a string resource by name for the dialog and toast texts. It takes a String, so it
	 * overloads Activity's getString(int) rather than replacing it.
	 */
	private String getString(String string) {
		return getResources().getString(ResourceUtil.getStringResource(context, string));
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		// Passes false, so a rotation rebinds the views but does not fetch the cards again.
		initView(false);
    }
}
