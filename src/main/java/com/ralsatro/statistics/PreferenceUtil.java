/*
 * Keeps small pieces of session state in three SharedPreferences files: the first-launch flag, the
 * last stop event together with the login time, and the last page event. Writes use commit, so
 * they are on disk when the call returns. The getters rebuild Event objects and treat an empty
 * event time as nothing cached, returning null.
 */
package com.ralsatro.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

class PreferenceUtil {
    private static String PREF_NAME = "lp_statistics";
    /**
     * Holds the stop event and login_time, so clearStopEventCache wipes both.
     */
    private static String PREF_CACHE_NAME = "lp_statistics_cache";
    private static String PREF_PAGE_CACHE = "lp_statistics_page";

    /**
     * Defaults to 1 until setFirst stores 0.
     */
    static int isFirst(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getInt("isFirst", 1);
    }

    static void setFirst(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt("isFirst", 0).commit();
    }

    static void setCacheEvent(Context context, Event event) {
        SharedPreferences sp = context.getSharedPreferences(PREF_CACHE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("sessionId", event.getSessionId()).
                putString("duration", event.getDuration()).
                putString("eventTime", event.getEventTime()).commit();
    }

    static void setLoginTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_CACHE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("login_time", Utils.getTime()).commit();
    }

    static String getLoginTime(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREF_CACHE_NAME, Context.MODE_PRIVATE);
        // Both values must be numeric strings: a login at 100 and a current value of 160 give
        // "60". With nothing stored the result is the current time minus 0.
        return String.valueOf(Long.valueOf(Utils.getTime()) -Long.valueOf(sp.getString("login_time", "0")));
    }

    static Event getCacheEvent(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_CACHE_NAME, Context.MODE_PRIVATE);
        Event event = new Event();
        event.setCurrentEvent("stop");
        event.setDefineId("");
        // Only session id, duration and time are stored; the fixed fields are filled in here.
        event.setDuration(sp.getString("duration", ""));
        event.setEventTime(sp.getString("eventTime", ""));
        event.setIsFirst("");
        event.setSessionId(sp.getString("sessionId", ""));
        // An empty time means no stop event was cached.
        if (TextUtils.isEmpty(event.getEventTime())) {
            return null;
        }
        return event;
    }

    static void setPageEvent(Context context, Event event) {
        SharedPreferences sp = context.getSharedPreferences(PREF_PAGE_CACHE, Context.MODE_PRIVATE);
        sp.edit().putString("sessionId", event.getSessionId()).
                putString("eventTime", event.getEventTime()).
                putString("pageid", event.getPageid()).
                putString("prepageid",event.getPrepageid()).
                putString("pagedur",event.getPagedur()).
                commit();
    }

    static Event getPageEvent(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_PAGE_CACHE, Context.MODE_PRIVATE);
        Event event = new Event();
        event.setCurrentEvent("page");
        event.setEventTime(sp.getString("eventTime", ""));
        event.setSessionId(sp.getString("sessionId", ""));
        event.setPageid(sp.getString("pageid", ""));
        event.setPrepageid(sp.getString("prepageid", ""));
        event.setPagedur(sp.getString("pagedur", ""));
        if (TextUtils.isEmpty(event.getEventTime())) {
            return null;
        }
        return event;
    }

    static void clearStopEventCache(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_CACHE_NAME, Context.MODE_PRIVATE);
        // clear removes every key in this file, including login_time.
        sp.edit().clear().commit();
    }

    static void clearPageEventCache(Context context) {
        // Empties the page cache so the same page event is not flushed twice.
        SharedPreferences sp = context.getSharedPreferences(PREF_PAGE_CACHE, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }
}
