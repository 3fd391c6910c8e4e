/*
 * Binds one bulletin to the banner above the main screen: its remark text, an optional icon and an
 * optional link button. init finds the children by resource name, so it runs after inflation; a
 * tap on the link builds a URL carrying a user id and the bulletin id and opens it through
 * LeLinkUtil with the "inner" mode.
 */
package com.le.legamesdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.le.legamesdk.datamodel.LeBulletinModel;
import com.le.legamesdk.utils.LeLinkUtil;

import java.util.Locale;

/**
 * 主界面上方公告的view
 *
 */
public class LeMainBulletinView extends RelativeLayout {
    public LeMainBulletinView(Context context) {
        super(context);
    }

    public LeMainBulletinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(LeBulletinModel.LeBulletin bulletin) {
        LeImageView icon = (LeImageView) findViewById(ResourceUtil
                .getIdResource(getContext(), "le_main_bulletin_icon"));
        TextView textView = (TextView) findViewById(ResourceUtil
                .getIdResource(getContext(), "le_main_bulletin_content"));
        TextView linkTextView = (TextView) findViewById(ResourceUtil
                .getIdResource(getContext(), "le_main_bulletin_link"));
        textView.setText(bulletin.getRemark());
        final String bulletinId = bulletin.getId();
        final String linkUrl = bulletin.getUrl_link();
        final String linkContent = bulletin.getButton_name();
        linkTextView.setText(linkContent);
        // The link is shown only when both the URL and the button label are non-empty, so a
        // bulletin with a URL but no label gets no visible button.
        linkTextView.setVisibility(!TextUtils.isEmpty(linkUrl) && !TextUtils.isEmpty(linkContent) ? VISIBLE : GONE);
        linkTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query is joined with "&" to a link that already carries one, else with "?".
                // The link goes in as an argument, so a "%" in it is kept as written.
                String href = "%s" + (linkUrl.contains("?") ? "&" : "?") + "userId=%s&bulletinId=%s";
                // For example a link of page?a=1 with bulletin id 7 becomes
                // page?a=1&userId=123456789&bulletinId=7, while a plain page becomes
                // page?userId=123456789&bulletinId=7.
                String url = String.format(Locale.getDefault(), href, linkUrl, "123456789", bulletinId);
                LeLinkUtil.openBrowser(getContext(), url, "inner");
            }
        });
        String iconUrl = bulletin.getPic();
        // With no picture URL the icon is removed from layout instead of leaving an empty image
        // slot.
        if (TextUtils.isEmpty(iconUrl)) {
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);
            icon.loadImage(iconUrl, 0);
        }
    }
}
