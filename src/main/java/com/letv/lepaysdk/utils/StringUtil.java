/*
 * Gathers text helpers. textSpan formats a string resource with a substring and colours, and
 * optionally resizes, a range of the result. Other helpers return the current time as text, trim
 * or test strings, and read a whole asset file into one string.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
  /**
   * The styled range runs from start to start + subText.length(), so start must match where
   * subText lands in the formatted text. For example, "Pay %1$s now" with subText "12" needs start
   * 4 to cover "12". A range beyond the text length makes setSpan throw.
   */
  public static SpannableStringBuilder textSpan(final Context context, final String textResId,
      final String subText, final String colorResId, final String fontSizeResId, final int start) {
    String reminder = context.getString(ResourceUtil.getStringResource(context, textResId), subText);
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(reminder);
    final int color =
        context.getResources().getColor(ResourceUtil.getColorResource(context, colorResId));
    // EXCLUSIVE_INCLUSIVE means text later inserted at the end of the range takes the colour,
    // while text inserted at its start does not.
    spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start, start + subText.length(),
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    // A null fontSizeResId leaves the size unchanged. The dimension is truncated to whole pixels
    // by the int cast.
    if (fontSizeResId != null) {
      final int fontSize =
          (int) context.getResources().getDimension(
              ResourceUtil.getDimenResource(context, fontSizeResId));
      spannableStringBuilder.setSpan(new AbsoluteSizeSpan(fontSize), start, start
          + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spannableStringBuilder;
  }

  
  /**返回时间的字符串
   * @return
   */
  public static String getTimestamp(){
	  SimpleDateFormat df;
	  // A new formatter is made on each call and uses the default locale and time zone, so the
	  // output follows the device settings.
	  df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String dateStr = df.format(new Date());//获得当前日期
       return dateStr;
  } 

  
	/**
	 * 去掉String字符串前后的空格
	 * @param string
	 * @return
	 */
	public static String trimStr(String string) {
		// Null and "" are returned unchanged, so a null input yields null rather than "".
		if(TextUtils.isEmpty(string)){
			return string;
		}
		return string.trim();
		
	}

	public static boolean isEmptyString(String string) {
		return TextUtils.isEmpty(string);
	}

	public static boolean isNotNull(String string) {
		return !TextUtils.isEmpty(string);
	}

	/**
	 * Lines are joined with no separator, so "a\nb" in the asset becomes "ab". On any failure, it
	 * returns whatever text was read before the exception, which is "" if the file cannot be
	 * opened.
	 */
	public static String getFromAssets(String fileName, Context context) {
			String result = "";
			try {
				InputStreamReader inputReader = new InputStreamReader(
						context.getResources().getAssets().open(fileName));
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";

				while ((line = bufReader.readLine()) != null)
					result += line;
				bufReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	
	
}
