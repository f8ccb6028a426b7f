/*
 * Lists the cities of a province passed in the starting intent. When one is tapped, it posts the
 * combined province and city name with the city code on the default EventBus, then closes both
 * this screen and the province screen. handleIntent supplies the province that initData reads, so
 * province must be set before initData runs.
 */
package com.lorvenia.dotgether.business.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.bean.AddressBean;
import com.lorvenia.dotgether.support.event.PairBean;
import com.lorvenia.dotgether.view.ImageTextView;

import org.greenrobot.eventbus.EventBus;

public class ChooseCityActivity extends BaseActivity {

    private CityAdapter cityAdapter;
    private ListView cityList;
    private AddressBean province;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_city;
    }

    @Override
    protected void initViews() {
        ImageTextView backButton = (ImageTextView) findViewById(R.id.itv_choose_city_back);
        cityList = (ListView) findViewById(R.id.lv_choose_city);
        backButton.setOnClickListener(this);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped row before the screen closes.
                cityAdapter.selectedPosition = position;
                cityAdapter.notifyDataSetChanged();
                // The event text is the province name directly followed by the city name with no
                // separator; for example, "X" and "Y" give "XY". The code sent is the city's, not
                // the province's.
                EventBus.getDefault().post(new PairBean(province.name + province.child.get(position).name, province.child.get(position).code));
                // The province screen stays open while a city is chosen, so it is closed here
                // through its static instance.
                ChooseProvinceActivity.instance.finish();
                ChooseCityActivity.this.finish();
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        province = (AddressBean) intent.getSerializableExtra("bean");
    }

    @Override
    protected void initData() {
        cityAdapter = new CityAdapter(this);
        cityList.setAdapter(cityAdapter);
        cityAdapter.addCities(province.child);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_choose_city_back:
                finish();
                break;
        }
    }
}
