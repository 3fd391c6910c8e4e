/*
 * Keeps a short list of recently used accounts as one JSON array under a single LeSettingManager
 * key, converted with Gson. Each change reads the whole list, edits it in memory and writes it all
 * back. Records are matched by uid, and the list is sorted newest login first before saving. The
 * single instance is created eagerly, and close drops the static reference.
 */
package com.le.accountoauth.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.le.tools.utils.LeSettingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccountManagerUtil {

    /**
     * Preference key holding the JSON array of records.
     */
    private static final String AO_INFO = "ao_info";


    private AccountManagerUtil(){

    }

    private static AccountManagerUtil accountManagerUtil = new AccountManagerUtil();

    public static AccountManagerUtil getInstance(){
        return accountManagerUtil;
    }

    /**
     * 判断 Le 云帐号
     * @param context
     * @return T or F
     */
    public boolean isLogin(Context context){
        // removeAccount writes the list back even when it is left empty, so the list is read.
        ArrayList<Record> records = getAllAccount(context);
        return records != null && !records.isEmpty();
    }

    /**
     * Replaces the record with the same uid or appends a new one, then sorts and trims before
     * saving; returns the commit result.
     */
    public boolean addAccount(Context context,Record record){
        ArrayList<Record> accountList = getAllAccount(context);
        if(accountList == null){
            accountList = new ArrayList<Record>();
        }
        int index  = getRecordIndexForList(accountList,record);
        //如果存在就在该位置覆盖，否则，添加到该list里
        if(index>=0){
            accountList.set(index,record);
        }else{
            accountList.add(record);
        }
        // Sorting first makes the trimmed entries the oldest logins.
        sort(accountList);
        //如果个数大于3个，就删除后面的
        if(accountList.size()>3){
            // With four entries, e.g. after adding a fourth account, the pass at i=3 removes the
            // oldest one and leaves three.
            for(int i=0;i<accountList.size();i++){
               if(i>2){
                   accountList.remove(i);
               }
            }
        }

        String accountString = new Gson().toJson(accountList);
        return LeSettingManager.edit(context).putString(AO_INFO, accountString).commit();
    }

    /**
     * Linear search by uid, returning -1 when absent; each stored record's uid must be non-null
     * because equals is called on it.
     */
    private int getRecordIndexForList(ArrayList<Record> accountList,Record record){
        for(int i=0;i<accountList.size();i++){
            Record itemRecord =accountList.get(i);
            if(itemRecord.uid.equals(record.uid)) {
                return  i;
            }
        }
        return  -1;
    }

    /**
     * Returns null when nothing was ever saved or after removeAllAccount, but a possibly empty
     * list after removeAccount, so callers check both.
     */
    public  ArrayList<Record> getAllAccount(Context context) {
        String accountInfo =LeSettingManager.get(context).getString(AO_INFO,null);
        if(accountInfo == null){
            return  null;
        }
        // The TypeToken keeps the generic element type, so Gson builds Record objects rather than
        // maps.
        ArrayList<Record> records = new Gson().fromJson(accountInfo, new
                TypeToken<List<Record>>() {
                }.getType());
       return records;
    }

    /**
     * Orders by loginTime descending: a record at 2000 comes before one at 1000.
     */
    private void sort(ArrayList<Record> accountList) {
        Collections.sort(accountList, new Comparator<Record>() {
            @Override
            public int compare(Record lhs, Record rhs) {
                // newest login first
                return Long.compare(rhs.loginTime, lhs.loginTime);
            }
        });
    }

    /**
     * 删除单个帐号
     * @param context
     */
    public  boolean removeAccount(Context context,Record record){
        // Drops entries whose uid matches and saves the rest; returns false when nothing was
        // stored yet, otherwise the commit result.
        ArrayList<Record> accountList = getAllAccount(context);
       if(accountList == null){
           return  false;
       }
        for(int i=0;i<accountList.size();i++){
            Record itemRecord = accountList.get(i);
            if(itemRecord.uid.equals(record.uid)){
                accountList.remove(i);
            }
        }
        String accountString = new Gson().toJson(accountList);
        return LeSettingManager.edit(context).putString(AO_INFO, accountString).commit();
    }

    /**
     * Removes the key entirely, so getAllAccount then returns null.
     */
    public boolean removeAllAccount(Context context){
        return LeSettingManager.edit(context).remove(AO_INFO).commit();
    }

    /**
     * After this runs, getInstance returns null.
     */
    public static void close() {
        if(accountManagerUtil != null){
            accountManagerUtil = null;
        }
    }
}
