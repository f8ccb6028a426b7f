/*
 * Gives each fragment a fixed creation order: build the view, bind its widgets, then load data.
 * Every click the fragment receives goes to handleClick.
 */
package com.lorvenia.dotgether.support.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each new view is created, then bound, then filled; clicks go to handleClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        // Bound before initData so the data step can fill widgets already found.
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initViews(View view);

    protected abstract void initData();

    protected abstract void handleClick(View view);
}
