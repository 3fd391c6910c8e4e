/*
 * Shows a modal progress dialog with an animated image and an optional caption, built from layout,
 * id, style and animation resources that ResourceUtil looks up by name. The static
 * showProgressDialog overloads keep one shared instance in mProgressDialog, and
 * dismissProgressDialog closes it and clears the field, so every caller works through that single
 * slot.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

public class MProgressDialog extends Dialog {

	private Context context;
	private LayoutInflater inflater;
	private TextView mDesc;
	
	/**
	 * Single shared instance used by the static show and dismiss methods; it is null before the
	 * first show call and after dismissProgressDialog.
	 */
	private static MProgressDialog mProgressDialog;
	

	public MProgressDialog(Context context) {
		// The theme is the style named LePayCommonDialog, resolved through ResourceUtil.
		super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
		this.context = context;
		initUI();
	}
	
	public MProgressDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
		initUI();
	}
	


	/**
	 * Called from both constructors, so each new dialog inflates its layout and starts the loaded
	 * animation on the image view before it is shown. The caption view is kept in mDesc for
	 * setDesc.
	 */
	private void initUI() {
		inflater = LayoutInflater.from(context);
		View v = inflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_progress_dialog"),null);
		setContentView(v);
		ImageView iv = (ImageView) (v.findViewById(ResourceUtil.getIdResource(context, "lepay_progess_image")));
		Animation animation = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimResource(context, "lepay_progressdialog_anim"));
		iv.startAnimation(animation);
		mDesc = (TextView) v.findViewById(ResourceUtil.getIdResource(context, "lepay_progess_textview"));

	}
	
	/**
	 * 设置文字描述
	 */
	public void setDesc(String desc) {
		// mDesc is null when the layout has no caption id, and then the description is dropped.
		// The caption is made visible only when a description is set.
		if (mDesc!=null) {
			mDesc.setVisibility(View.VISIBLE);
			mDesc.setText(desc);
		}
	} 
	
	/**
	 * The flag isCancelable decides whether back or outside taps may cancel the dialog. A shared dialog still
	 * showing is dismissed first, so it is not left on screen unreferenced.
	 */
	public static void showProgressDialog(Context context,boolean isCancelable) {
		
		dismissProgressDialog();
		mProgressDialog = new MProgressDialog(context);
		mProgressDialog.setCancelable(isCancelable);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}


	/**
	 * When the shared dialog is showing, this call only dismisses it and returns without opening a
	 * new one. Otherwise it creates and shows a cancelable dialog.
	 */
	public static void showProgressDialog(Context context) {
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			return ;
		}
		mProgressDialog = new MProgressDialog(context);
		mProgressDialog.setCancelable(true);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	/**
	 * Unlike the one-argument variant, this always replaces any current dialog with a new one that
	 * shows desc.
	 */
	public static void showProgressDialog(Context context,String desc) {
		dismissProgressDialog();
		mProgressDialog = new MProgressDialog(context);
		mProgressDialog.setDesc(desc);
		mProgressDialog.setCancelable(true);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	/**
	 * Same toggle as showProgressDialog(Context): a showing dialog is dismissed and no new one
	 * appears.
	 */
	public static void showProgressDialog(Context context,String desc,boolean isCancelable) {
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			return ;
		}
		
		mProgressDialog = new MProgressDialog(context);
		mProgressDialog.setDesc(desc);
		mProgressDialog.setCancelable(isCancelable);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	public static void dismissProgressDialog() {
		// Clearing the field lets the next show call start from a fresh instance.
		if (mProgressDialog!=null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
 
}
