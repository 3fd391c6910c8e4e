/*
 * Formats log text as "[subTag] msg" and passes it to LOG.logI. Every level method, from v through
 * e, makes that same call, so the level is not carried to the output. The overloads that take a
 * throwable append " Exception: " and the full printed stack trace.
 */
package com.letv.lepaysdk.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LibLogger {
  public static final String TAG = "CommonTools";

  public static void v(final String subTag, final String msg) {
    LOG.logI(getLogMsg(subTag, msg));
  }

  public static void d(final String subTag, final String msg) {
    LOG.logI(getLogMsg(subTag, msg));
  }

  public static void i(final String subTag, final String msg) {
    LOG.logI(getLogMsg(subTag, msg));
  }

  public static void w(final String subTag, final String msg) {
    LOG.logI(getLogMsg(subTag, msg));
  }

  /**
   * A subTag of "net", a message of "fail" and an exception give "[net] fail Exception: " followed
   * by the stack trace lines.
   */
  public static void w(final String subTag, final String msg, final Throwable e) {
    LOG.logI(getLogMsg(subTag, msg + " Exception: " + getExceptionMsg(e)));
  }

  public static void e(final String subTag, final String msg) {
    LOG.logI(getLogMsg(subTag, msg));
  }

  public static void e(final String subTag, final String msg, final Throwable e) {
    LOG.logI(getLogMsg(subTag, msg + " Exception: " + getExceptionMsg(e)));
  }

  private static String getLogMsg(final String subTag, final String msg) {
    return "[" + subTag + "] " + msg;
  }

  /**
   * Prints the stack trace into an in-memory buffer; 1024 is only the starting capacity, and it
   * grows as needed. Closing the PrintWriter flushes it before the text is read. A null throwable
   * throws NullPointerException here.
   */
  private static String getExceptionMsg(Throwable e) {
    StringWriter sw = new StringWriter(1024);
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    pw.close();
    return sw.toString();
  }
}
