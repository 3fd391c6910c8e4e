/*
 * Serializable record of an action page: title, minimum money, action id, content and role text,
 * plus icon and action objects that each carry only a url.
 */
package com.le.legamesdk.datamodel;

import java.io.Serializable;

public class ActionPageModel implements Serializable {

    public ActionPageModel() {
    }

    private static final long serialVersionUID = 1L;

    public class Icon implements Serializable {
        public String url;
    }

    public class Action implements Serializable {
        public String url;
    }

    public String title = "";
    public float minmoney;
    public int actionid;

    public Icon imgurl;
    public String content = "";
    public Action actionurl;
    public String role = "";
}
