/*
 * First step of a two-level address picker: it fetches the provinces with their nested cities over
 * HTTP, shows them, and on a tap opens the city screen with the chosen province. Unlike the job
 * picker, this screen stays open after a tap, so the city screen's back button returns here. The
 * city screen finishes this one through the static instance once a city is chosen.
 */
package com.lorvenia.dotgether.business.account;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.AddressBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class ChooseProvinceActivity extends BaseActivity {

    private ListView provinceList;
    private ProvinceAdapter provinceAdapter;

    /**
     * The most recently created instance, set in getLayoutId. ChooseCityActivity finishes it after
     * a city is picked.
     */
    public static ChooseProvinceActivity instance;

    @Override
    protected int getLayoutId() {
        instance = this;
        return R.layout.activity_choose_province;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_choose_province_back);
        provinceList = (ListView) findViewById(R.id.lv_choose_province);
        backButton.setOnClickListener(this);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped province while this screen stays behind the city screen.
                provinceAdapter.selectedPosition = position;
                provinceAdapter.notifyDataSetChanged();
                // The province object carries its cities, so the city screen needs no request of
                // its own.
                ActivityNavigator.openChooseCity(ChooseProvinceActivity.this, provinceAdapter.provinces.get(position));
            }
        });
    }

    @Override
    protected void initData() {
        // The request starts before the adapter is created, and the response's Runnable fills
        // provinceAdapter. The adapter must therefore be assigned before that Runnable runs.
        loadProvinces();
        provinceAdapter = new ProvinceAdapter(this);
        provinceList.setAdapter(provinceAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_choose_province_back:
                finish();
                break;
        }
    }

    private void loadProvinces() {
        HttpRequest.get("https://staging.service.example/api/v1/member/cities", new HttpRequest.ResponseCallback() {

            @Override
            public void onError(int code, String error) {
                // Errors are only logged, and the list stays empty.
                LogUtil.debug(error);
            }

            @Override
            public void onResponse(int code, final String result) {
                LogUtil.debug(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing and the adapter update both run on the UI thread.
                        ArrayList<AddressBean> provinces = AddressBean.getBeans(result);
                        provinceAdapter.addProvinces(provinces);
                    }
                });
            }
        });
    }

}
