/*
 * Holds a list of bulletins and the GET request that fetches them. Request sends only the user and
 * app ids to a URL the caller passes; the reply is typed as LeResponse wrapping this model, and
 * getDataList then gives the bulletins, each read through its own getters for text, picture and
 * link.
 */
package com.le.legamesdk.datamodel;

import com.google.gson.reflect.TypeToken;
import com.le.lehttp.LeHttp;
import com.le.lehttp.LeRequestBase;
import com.le.lehttp.LeResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 公告: the bulletins of an app, for the home screen or after a payment (the caller gives the URL).
 */
public class LeBulletinModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Not static, so each LeBulletin belongs to an enclosing LeBulletinModel instance; the
     * underscore field names are kept as they stand, and their getters repeat them.
     */
    public class LeBulletin {
        private String id;
        private String remark;
        private String url_link;
        private String button_name;
        private String pic;

        public String getId() {
            return id;
        }

        public String getRemark() {
            return remark;
        }

        public String getUrl_link() {
            return url_link;
        }

        public String getButton_name() {
            return button_name;
        }

        public String getPic() {
            return pic;
        }
    }

    /**
     * Null until something writes it, as there is no initializer; check before iterating.
     */
    private ArrayList<LeBulletin> dataList;

    public ArrayList<LeBulletin> getDataList() {
        return dataList;
    }

    public static class Request extends LeRequestBase {
        private String url;
        private String userId;
        private String appId;

        /**
         * getUrl returns url as given, so one Request type serves whichever bulletin endpoint the
         * caller names.
         */
        public Request(String url, String userId, String appId) {
            this.url = url;
            this.userId = userId;
            this.appId = appId;
        }

        public static Request build(String url, String userId, String appId) {
            return new Request(url, userId, appId);
        }

        @Override
        public Map<String, String> getParams() {
            // Only two parameters: userId goes out as letvUserId and appId as appId.
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("letvUserId", userId);
            paramsMap.put("appId", appId);
            return paramsMap;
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
            return LeBulletinModel.class;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public boolean getNeedCache() {
            return false;
        }

        @Override
        public TypeToken getTypeToken() {
            // Keeps the full type LeResponse<LeBulletinModel> at runtime through the anonymous
            // subclass.
            return new TypeToken<LeResponse<LeBulletinModel>>() {
            };
        }
    }
}
