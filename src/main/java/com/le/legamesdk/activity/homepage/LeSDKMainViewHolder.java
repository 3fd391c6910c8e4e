package com.le.legamesdk.activity.homepage;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the child views of a grid cell in its tag, so each is looked up once.
 */
public class LeSDKMainViewHolder {

    /**
     * The tag of convertView must be null or this holder, because any other tag object fails the
     * cast. T must match the real type of the child view.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            // A missing id stores null, so that id is searched again on every call.
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
