/*
 * Binds one bank card to a row: bank code, card type name, a masked card number and a logo fetched
 * from the network. The row's unbind button reports the full card number to the listener. init
 * must be called after inflation, because it finds its child views by resource name.
 * getBitmapFromURL downloads on a new thread and passes the decoded bitmap through a Handler,
 * which sets it on the ImageView.
 */
package com.le.legamesdk.activity.bankcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.legamesdk.datamodel.LeBankCardInfo;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BankCardItemView extends LinearLayout {

	private Context context;

	/**
	 * This two-argument constructor is the one layout inflation uses.
	 */
	public BankCardItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void init(final LeBankCardInfo bankCardInfos, final BankCardItemListener listener) {
		Button unbindBtn = (Button)findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_unbind_btn"));
		TextView bankCardName = (TextView)findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_name"));
		TextView bankCardType = (TextView)findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_type"));
		TextView bankCardNumber = (TextView)findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_number"));
		ImageView bankCardLogo = (ImageView)findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_logo"));
		bankCardName.setText(bankCardInfos.getBank_code());
		bankCardType.setText(bankCardInfos.getCard_ty_name());
		bankCardNumber.setText(hideBankCardNumber(bankCardInfos.getCard_no()));
		getBitmapFromURL(bankCardLogo, bankCardInfos.getLogo_url());
		unbindBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Passes the unmasked number from the data model, not the text shown in the
					// row.
					listener.onClickItem(bankCardInfos.getCard_no());
				}
			}
		});
	}

	public static void getBitmapFromURL(final ImageView imageView, final String src) {
		// The Handler binds to the looper of the calling thread. Called from getView, that is the
		// UI thread, so setImageBitmap runs there.
		final Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				// decodeStream returns null for data it cannot decode, and in that case the image
				// is left unchanged.
				if ((msg != null) && (msg.obj != null) && (msg.obj instanceof Bitmap)) {
					imageView.setImageBitmap((Bitmap) msg.obj);
				}
				return false;
			}
		});
		// Each call starts its own thread with no caching, so every row created by getView
		// downloads its logo again.
		new Thread(new Runnable(){
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					// A malformed or null src makes this throw MalformedURLException, which is
					// caught as an IOException below, so no message is sent.
					URL url = new URL(src);
					connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(input);
					input.close();

					android.os.Message msg = Message.obtain();
					msg.obj = bitmap;
					msg.setTarget(handler);
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Also after an error status, whose getInputStream throws.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	// Shows only the last four digits of the card number.
	private String hideBankCardNumber(String bankCardNumber) {
		// For example, "1234567890123456" gives " 3456". A null, empty or
		// four-character-or-shorter number gives the fixed masked text instead.
		if ((!TextUtils.isEmpty(bankCardNumber)) && (bankCardNumber.length() > 4)) {
			int length = bankCardNumber.length();
			return " " + bankCardNumber.substring(length - 4, length);
		}
		return " ＊＊＊＊ ";
	}

	public interface BankCardItemListener {
		abstract public void onClickItem(String bankCardNumber);
	}
}
