package com.lorvenia.dotgether.support.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Every screen sets its layout, then reads its intent, then binds its views, then loads its data.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views exist from here on, initViews binds them, and values read in
        // handleIntent are ready when initData runs.
        setContentView(getLayoutId());
        handleIntent(getIntent());
        initViews();
        initData();
    }

    protected abstract int getLayoutId();

    protected void handleIntent(Intent intent) {
    }

    protected abstract void initViews();

    protected abstract void initData();
}
