/*
 * Handles the account list and the system account login, chosen in onCreate by the
 * IS_PHONE_ACCOUNT_LOGIN extra. In list mode, showAccounts builds one row per stored Record from
 * AccountManagerUtil. Picking a row starts the loading screen and finishes the activity, and
 * deleting one removes it from the store and rebuilds the rows. In system mode there is no layout;
 * onActivityResult turns the result into the loading screen, a failure or a cancel on the SDK's
 * shared callback. The activity finishes after any result.
 */
package com.le.accountoauth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.statistical.LoginType;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.le.accountoauth.utils.AccountManagerUtil;
import com.le.accountoauth.utils.LeErrorCode;
import com.le.accountoauth.utils.Record;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * Lists the stored accounts: picking one logs in as it, the delete mark drops it, and "other
 * account" opens the web login. With IS_PHONE_ACCOUNT_LOGIN it shows nothing and instead starts
 * the system account login and takes its result.
 */
public class AccountManagerActivity extends Activity {

    public static final String IS_PHONE_ACCOUNT_LOGIN = "IS_PHONE_ACCOUNT_LOGIN";

    private LeAccountOauthSDK accountOauthSDK = LeAccountOauthSDK.getInstance();
    private LinearLayout accountList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(IS_PHONE_ACCOUNT_LOGIN, false)) {
            // The system login starts only on first creation. A recreated activity does not start
            // it again; it still gets the result in onActivityResult.
            if (savedInstanceState == null) {
                AccountLoginUtil.loginLeSuperPhoneAccount(this);
            }
            // Returns before any layout is set, so accountList stays null and showAccounts must
            // not run in this mode.
            return;
        }
        setContentView(ResourceUtil.getLayoutResource(this, "le_oauth_activity_account_manager"));
        accountList = (LinearLayout) findViewById(ResourceUtil.getIdResource(this, "le_oauth_account_list"));
        findViewById(ResourceUtil.getIdResource(this, "le_oauth_account_other")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes after starting the web login, so this list is gone when that login
                // returns.
                AccountLoginUtil.loginOtherAccount(AccountManagerActivity.this);
                finish();
            }
        });
        showAccounts();
    }

    private void showAccounts() {
        // Rows are cleared first because a delete rebuilds the whole list; otherwise the remaining
        // rows would appear twice.
        accountList.removeAllViews();
        ArrayList<Record> records = AccountManagerUtil.getInstance().getAllAccount(this);
        // A null result from the store counts as no accounts: no rows, only the "other account"
        // entry.
        for (final Record record : records == null ? new ArrayList<Record>() : records) {
            // Inflated with attachToRoot false so the listeners are set before the row is added at
            // the end of the loop.
            View item = getLayoutInflater().inflate(ResourceUtil.getLayoutResource(this, "le_oauth_item_account"), accountList, false);
            ((TextView) item.findViewById(ResourceUtil.getIdResource(this, "le_oauth_account_name"))).setText(record.nikeName);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cached login passes the stored record and no auth code, the opposite of
                    // the system login below.
                    AccountLoginUtil.startLoadingActivity(AccountManagerActivity.this, null, record, LoginType.CACHE_LOGIN);
                    finish();
                }
            });
            item.findViewById(ResourceUtil.getIdResource(this, "le_oauth_account_delete")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each delete reloads the rows from the store, so the screen always matches
                    // what is stored.
                    AccountManagerUtil.getInstance().removeAccount(getApplicationContext(), record);
                    showAccounts();
                }
            });
            accountList.addView(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for any other request code calls no callback; the activity still finishes
        // below.
        if (requestCode == AccountLoginUtil.PHONE_ACCOUNT_REQUEST_CODE) {
            // ACCOUNT_OAUTH with no data falls to the last branch and counts as a cancel, not a
            // failure.
            if (resultCode == AccountLoginUtil.ACCOUNT_OAUTH && data != null) {
                AccountLoginUtil.startLoadingActivity(this, data.getStringExtra(AccountLoginUtil.AUTH_CODE), null, LoginType.EUI_LOGIN);
            } else if (resultCode == AccountLoginUtil.ACCOUNT_OAUTH_ERROR) {
                // -2 is the code for a bad or refused answer, with its text taken from
                // LeErrorCode.
                accountOauthSDK.getCallback().onLoginFailure(-2, LeErrorCode.getInstance().getErrorMsg(-2), LoginType.EUI_LOGIN);
            } else {
                accountOauthSDK.getCallback().onLoginCancel(LoginType.EUI_LOGIN);
            }
        }
        // Runs for every result, so this activity never stays on screen after the system login
        // returns.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The cancel is reported before the activity closes, so the game gets it even though no
        // login ran.
        accountOauthSDK.getCallback().onLoginCancel(LoginType.CACHE_LOGIN);
        super.onBackPressed();
    }
}
