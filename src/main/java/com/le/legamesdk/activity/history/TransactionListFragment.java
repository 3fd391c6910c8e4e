/*
 * Shows one paged list of a user's transactions, either pay or consumption records, fetched from
 * the server 20 items per request. initList sets up a pull-to-refresh list: refresh loads page 1,
 * and load-more loads the page after mListView.currentPage. loadData picks the URL by type and
 * posts the request. Its callback replaces or appends rows in TransactionAdapter and keeps the
 * current and total page on the list view. It shows an error or empty message in place of the
 * list. onLoadFinish then stops the spinners and clears isLoading.
 */
package com.le.legamesdk.activity.history;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.le.legamesdk.datamodel.LeTransactionModel;
import com.le.legamesdk.network.UrlSet;
import com.le.legamesdk.widget.AbsBaseFragment;
import com.le.legamesdk.widget.LeListView;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeResponse;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.ArrayList;

public class TransactionListFragment extends AbsBaseFragment {

	public static enum TransactionType {
		consumptionRecord, payRecord
	}

	/**
	 * This page size goes with every request, whether it is a refresh or a load-more.
	 */
	private int evetyLoadCount = 20;// 每页加载的项数

	private TransactionType transactionType;

	private TextView errorTextView;

	private LeListView mListView;

	/**
	 * Only load-more sets this flag, and onLoadFinish clears it, so a second load-more while one
	 * is running is dropped; refresh does not check it.
	 */
	private boolean isLoading;

	private TransactionAdapter mAdapter;
	
    private String userId = "";

	private LeLogUtil log = LeLogUtil.getInstance("TransactionListFragment");

	public TransactionListFragment() {

	}

	/**
	 * Type and user id are also kept in the arguments, which the system hands back when it
	 * recreates this fragment through the default constructor.
	 */
	public TransactionListFragment(TransactionType transactionType, String userId) {
		this.transactionType = transactionType;
		this.userId = userId;
		Bundle args = new Bundle();
		args.putSerializable("transactionType", transactionType);
		args.putString("userId", userId);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transactionType = (TransactionType) getArguments().getSerializable("transactionType");
		userId = getArguments().getString("userId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == mViewGroup) {
			mViewGroup = (ViewGroup) inflater.inflate(
					ResourceUtil.getLayoutResource(getActivity(), "le_transaction_history_list_layout"), container,
					false);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initList() {
		errorTextView = (TextView) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(),
				"le_transaction_error_txt"));
		// The list is set up only once, so when the view is created again the listener and the
		// first refresh are not repeated.
		if (null == mListView) {
			mListView = (LeListView) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(),
					"transaction_list"));
			mListView.setPullRefreshEnable(true);
			mListView.setPullLoadEnable(true);
			mListView.setAutoLoadEnable(true);// 是否开启滑动加载更多
			mListView.setLeListViewListener(new LeListView.LeListViewListener() {

				@Override
				public void onRefresh() {
					loadData(false);
				}

				@Override
				public void onLoadMore() {

					if (!isLoading) {
						isLoading = true;
						loadData(true);
					}
				}
			});
			mListView.autoRefresh();
			mListView.setRefreshTimeNow();
		}
	}

	private void loadData(final boolean isLoadMore) {
		// The pay history URL is the default, and only the consumption type swaps it.
		String url = UrlSet.URL_TRANSACTION_GET_PAY_HISTORY;
		if (transactionType == TransactionType.consumptionRecord) {
			url = UrlSet.URL_TRANSACTION_GET_CONSUMPTION_HISTORY;
		}
		// Example: with currentPage 2, load-more asks for page 3 with size 20, and refresh always
		// asks for page 1.
		LeTransactionModel.Request request = LeTransactionModel.Request.build(userId, isLoadMore?mListView.currentPage + 1:1, evetyLoadCount, url);
		LeHttp.post(getActivity(), request, new LeHttpCallBack<LeTransactionModel>() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				log.i("onFailure---errorNo = " + errorNo + " strMsg = " + strMsg);
				// The reply may arrive after the fragment has left its activity, and then no view
				// is touched.
				if (null == errorTextView || null == mListView || getActivity() == null) {
					return;
				}
				errorTextView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.INVISIBLE);
				// A server message with errorNo -1 still shows the network error text. Other
				// messages are shown as the server sent them.
				if (TextUtils.isEmpty(strMsg) || errorNo == -1) {
					// 网络异常
					errorTextView.setText(getString(ResourceUtil.getStringResource(getActivity(), "sdk_net_error")));

				} else {
					errorTextView.setText(strMsg);
				}
				// Failures also end the load, so the spinners stop and isLoading is reset.
				onLoadFinish();
			}

			@Override
			public void onSuccess(LeResponse<LeTransactionModel> response) {
				// A reply without an entity or without a list counts as an empty page.
				LeTransactionModel transactionPayModel = null != response.getEntity() ? response.getEntity() : new LeTransactionModel();
				ArrayList<LeTransactionModel.LeTransactionInfo> list = null != transactionPayModel.getDataList() ? transactionPayModel.getDataList() : new ArrayList<LeTransactionModel.LeTransactionInfo>();
				if (null == errorTextView || null == mListView || getActivity() == null) {
					return;
				}
				// totalPage is taken from every reply, and refresh resets currentPage to 1 below.
				mListView.totalPage = transactionPayModel.totalPage;
				if (!isLoadMore) {
					mListView.currentPage = 1;
				}
				// Load-more stays available only while the server reports hasNext as 1.
				mListView.setPullLoadEnable(transactionPayModel.hasNext == 1);
				// An empty first page shows the "no data" message and stops loading too.
				if (0 == list.size() && !isLoadMore) {
					mListView.setVisibility(View.INVISIBLE);
					errorTextView.setVisibility(View.VISIBLE);
					errorTextView.setText(getString(ResourceUtil
							.getStringResource(
									getActivity(),
									transactionType == TransactionType.payRecord ? "le_sdk_no_load_tranaction_pay_data"
											: "le_sdk_no_load_tranaction_consumption_data")));
					onLoadFinish();
				} else {
					// Example: at currentPage 2 of totalPage 3, a load-more reply moves
					// currentPage to 3, and at 3 of 3 it stays put. An empty load-more reply also
					// lands here.
					if (mListView.currentPage < mListView.totalPage) {
						if (isLoadMore) {
							mListView.currentPage++;
						}
					}
					mListView.setVisibility(View.VISIBLE);
					errorTextView.setVisibility(View.GONE);
					if (mAdapter == null) {
						// The first adapter holds the reply's list object itself.
						mAdapter = new TransactionAdapter(getActivity(), list);
						mListView.setAdapter(mAdapter);
					} else {
						if (isLoadMore) {
							// Appending skips items already in the list by equals, so a repeated
							// page adds no duplicates.
							mAdapter.addDataList(list);
						} else {
							// setDataList empties the list it held before taking the new one.
							mAdapter.setDataList(list);
						}
					}
					mAdapter.notifyDataSetChanged();
					onLoadFinish();
				}
			}
		}, null);
	}

	private void onLoadFinish() {
		// Callers check mListView for null before this is reached.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTimeNow();
		isLoading = false;
	}

	class TransactionAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<LeTransactionModel.LeTransactionInfo> list = null;

		public TransactionAdapter(Context context, ArrayList<LeTransactionModel.LeTransactionInfo> list) {
			mContext = context;
			this.list = list;
		}

		public void setDataList(ArrayList<LeTransactionModel.LeTransactionInfo> dataList) {
			if (list != null) {
				list.clear();
				list = null;
			}
			list = dataList;
		}

		public void addDataList(ArrayList<LeTransactionModel.LeTransactionInfo> dataList) {
			int count = dataList.size();
			for (int i = 0; i < count; i++) {
				LeTransactionModel.LeTransactionInfo transactionPayInfo = dataList.get(i);
				if (!list.contains(transactionPayInfo)) {
					list.add(transactionPayInfo);
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are positions, so the same id can point to a different record after a
			// refresh.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new rows are inflated, with no parent, and recycled rows are filled again in
			// place.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						ResourceUtil.getLayoutResource(mContext, "le_transaction_item_view_layout"), null);

			}
			// A row whose root is not a TransactionItemView is returned unfilled.
			if (convertView instanceof TransactionItemView) {
				((TransactionItemView) convertView).init(list.get(position), transactionType);
			}
			return convertView;
		}

	}

	@Override
	public String getFragmentTitle() {
		// The pay type gets the recharge-records title, and consumption (or a null type) gets the
		// consumption-records title.
		return transactionType == TransactionType.payRecord ? "充值记录" : "消费记录";
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
