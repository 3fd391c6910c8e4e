package com.le.legamesdk.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the user center's tab fragments. A subclass inflates its view into mViewGroup once in
 * onCreateView and then calls super, which hands that view back and runs onViewCreated.
 */
public abstract class AbsBaseFragment extends Fragment {

    protected ViewGroup mViewGroup;

    /**
     * mViewGroup must be set before a subclass calls this, or getParent throws a
     * NullPointerException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept view may still hang in the parent of an earlier view creation.
        if (mViewGroup.getParent() instanceof ViewGroup) {
            ((ViewGroup) mViewGroup.getParent()).removeView(mViewGroup);
        }
        // This runs on every view creation, not once per fragment, so it must cope with a view
        // that is already filled.
        onViewCreated(inflater, container, savedInstanceState);
        return mViewGroup;
    }

    public abstract void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * The title a pager shows for this fragment.
     */
    public String getFragmentTitle() {
        return "";
    }

    /**
     * support-v4 r7 has no child fragment manager, so the pages go to the activity's one.
     */
    public FragmentManager getChildFragmentManager() {
        // This holds only while attached; getActivity() is null otherwise.
        return getActivity().getSupportFragmentManager();
    }

    /**
     * Removes the pages of a pager this fragment made, which sit in the activity's fragment manager,
     * so they go with it; else a pager made again (on a configuration change) finds them by their
     * tags and shows none. When the activity itself ends, its fragment manager ends with the pages.
     */
    protected void removePages(FragAdapter adapter) {
        // The pages stay when this fragment is not being removed.
        if (!isRemoving()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (AbsBaseFragment page : adapter.getFrags()) {
            transaction.remove(page);
        }
        // This allows state loss because a removal may come after the activity saved its state,
        // where commit() throws.
        transaction.commitAllowingStateLoss();
    }
}
