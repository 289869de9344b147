/*
 * Base fragment for screens hosted in MainActivity. It keeps the attached context, forwards
 * loading-dialog calls to the host, and records analytics page start and end on resume and pause.
 * It also offers focus helpers for moving between a left view, a right view and the host's strip.
 * Subclasses set the public focus fields after building their layout, and the helpers do nothing
 * while a field is null. Progress calls cast the stored context to MainActivity.
 */
package com.selrito.androidtv.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.activity.MainActivity;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class CommonFragment extends Fragment {

    public Context mActivity;

    public View leftView;

    public View rightView;

    public View defaultDownFocusView;

    private View mFragmentView = null;

    /**
     * An overload, not an override: subclasses call it from their own onCreateView with a layout
     * id. It inflates without attaching because the fragment manager adds the returned view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, int layout) {
        super.onCreateView(inflater, container, savedInstanceState);
        mFragmentView = inflater.inflate(layout, container, false);
        return mFragmentView;
    }

    public void showProgess() {
        // Before attach mActivity is null, so the call does nothing.
        if (mActivity != null) {
            ((MainActivity) mActivity).showProgess();
        }
    }
    public void dismissProgess() {
        if (mActivity != null) {
            ((MainActivity) mActivity).dismissProgess();
        }
    }

    public boolean isProgessShow() {
        if (mActivity != null) {
            return ((MainActivity) mActivity).isProgessShow();
        }
        return false;
    }

    /**
     * Empty hook that subclasses override to handle back presses.
     */
    public void onBackPressed() {
        
    }

    public void focusTheLeft() {
        if (leftView != null) {
            leftView.requestFocus();
        }
    }

    public void focusTheRight() {
        if (rightView != null) {
            rightView.requestFocus();
        }
    }

    /**
     * Either onAttach overload may be the one invoked, so both store the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(getClass().getName());
        super.onResume();
        if (Constant.CHANNEL_XIAOMI == AppContext.getChannelID()) {
            MiStatInterface.recordPageStart(getActivity(), getClass().getName());
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(getClass().getName());
        super.onPause();
        if (Constant.CHANNEL_XIAOMI == AppContext.getChannelID()) {
            MiStatInterface.recordPageEnd();
        }
    }

    public void setNextDownFocus() {
        // Makes pressing down from the host strip land on defaultDownFocusView, which therefore
        // needs a view id.
        if(defaultDownFocusView != null){
            ((MainActivity) getActivity()).getStrip().setNextFocusDownId(defaultDownFocusView.getId());
        }
    }

}
