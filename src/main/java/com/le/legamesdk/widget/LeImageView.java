/*
 * Image view that downloads a picture by URL through LeHttp and shows it. The raw bytes arrive in
 * onSuccessInAsync and are passed through a Handler to the thread that created the view, where
 * they are decoded and set; a failure sends an empty message down the same path. The listener and
 * the fallback resource live in fields, so the most recent loadImage call decides them for every
 * response still pending.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeHttpCallBack;
import com.le.lehttp.LeRequestBase;
import com.le.lehttp.LeResponse;

import java.util.Map;

public class LeImageView extends ImageView {

	public LeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeImageView(Context context) {
		super(context);
	}

	private LeImageViewListener listener;
	/**
	 * The Handler is created with the view, so its messages are handled on the thread that
	 * constructed the view, normally the UI thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Null or empty bytes, and bytes that do not decode to an image (decodeByteArray
			// returns null), are treated as an error.
			Bitmap bitmap = msg.obj instanceof byte[] && ((byte[]) msg.obj).length > 0
					? BitmapFactory.decodeByteArray((byte[]) msg.obj, 0, ((byte[]) msg.obj).length) : null;
			if (bitmap != null) {
				setImageBitmap(bitmap);
				if (listener != null) {
					listener.onLoadImageSuccess(bitmap);
				}
			} else {
				// Only a positive resource id is applied; 0 leaves the current image unchanged.
				if (defaultImage > 0) {
					setImageResource(defaultImage);
				}
				if (listener != null) {
					listener.onLoadImageError();
				}
			}
			// Returning false lets Handler also run its own handleMessage, which does nothing for
			// a plain Handler.
			return false;
		}
	});
	private int defaultImage = 0;

	public LeImageView loadImage(String imageUrl, int defaultImage, LeImageViewListener listener) {
		this.listener = listener;
		this.defaultImage = defaultImage;
		Request request = Request.build(imageUrl);
		LeHttp.post(getContext(), request, new LeHttpCallBack<Object>() {
			@Override
			public void onFailure(int errorType, String msg) {
				Message msgs = Message.obtain();
				msgs.obj = null;
				handler.sendMessage(msgs);
			}

			// Parsed responses are ignored; the image comes only from the raw bytes in
			// onSuccessInAsync.
			@Override
			public void onSuccess(LeResponse<Object> leResponse) {}

			@Override
			public void onSuccessInAsync(byte[] bytes) {
				super.onSuccessInAsync(bytes);
				Message msgs = Message.obtain();
				msgs.obj = bytes;
				handler.sendMessage(msgs);
			}
		}, null);
		return this;
	}

	/**
	 * Keeps any listener set by an earlier three-argument call, since only the default image is
	 * replaced.
	 */
	public LeImageView loadImage(String imageUrl, int defaultImage) {
		this.defaultImage = defaultImage;
		Request request = Request.build(imageUrl);
		LeHttp.post(getContext(), request, new LeHttpCallBack<Object>() {
			@Override
			public void onFailure(int errorType, String msg) {
				Message msgs = Message.obtain();
				msgs.obj = null;
				handler.sendMessage(msgs);
			}

			@Override
			public void onSuccess(LeResponse<Object> leResponse) {}

			@Override
			public void onSuccessInAsync(byte[] bytes) {
				super.onSuccessInAsync(bytes);
				Message msgs = Message.obtain();
				msgs.obj = bytes;
				handler.sendMessage(msgs);
			}
		}, null);
		return this;
	}

	public interface LeImageViewListener {
		void onLoadImageSuccess(Bitmap bitmap);

		void onLoadImageError();
	}

	/**
	 * Plain GET of the given URL with no parameters and with caching requested.
	 */
	public static class Request extends LeRequestBase {
		private String url;

		private Request(String url) {
			this.url = url;
		}

		public static Request build(String url) {
			return new Request(url);
		}

		@Override
		public Map<String, String> getParams() {
			return null;
		}

		@Override
		public LeHttp.RequestMethod getRequestMethod() {
			return LeHttp.RequestMethod.GET;
		}

		@Override
		public LeHttp.RequestParamsMethod getRequestParamsMethod() {
			return LeHttp.RequestParamsMethod.FORM;
		}

		@Override
		public Class getRequestClass() {
			return LeImageView.class;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public boolean getNeedCache() {
			return true;
		}

		@Override
		public TypeToken getTypeToken() {
			return new TypeToken<LeResponse<Object>>() {};
		}
	}
}
