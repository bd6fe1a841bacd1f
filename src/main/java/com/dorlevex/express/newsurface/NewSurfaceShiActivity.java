/*
 * Shows the cities of one province chosen on the previous screen and passes a later pick back to
 * its caller. The province key arrives as the "code" extra and selects a city list from the static
 * map held by NewSurfaceShengActivity, which must already be filled. The "result" and
 * "requestCode" extras go unchanged to the adapter. Whatever a child screen returns under request
 * code 100 or 101 is handed back to this screen's caller before it closes.
 */
package com.dorlevex.express.newsurface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.SurfaceCityAdapter;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.R;
import com.dorlevex.view.Cityinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择界面，市界面
 */
public class NewSurfaceShiActivity extends BaseActivity implements OnClickListener {

    private ListView lvList;
    private SurfaceCityAdapter adapter;
    private List<Cityinfo> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.surface_citylist);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title)).setText("地址选择");
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button closes only this screen and sets no result for the caller.
                NewSurfaceShiActivity.this.finish();
            }
        });

        lvList = (ListView) findViewById(R.id.city);
        datas = new ArrayList<Cityinfo>();
        String code = getIntent().getStringExtra("code");
        String result = getIntent().getStringExtra("result");
        String requestCode = getIntent().getStringExtra("requestCode");
        // 数据
        datas = NewSurfaceShengActivity.surfaceCityPicker.city_map.get(code);
        // The adapter receives "qu" as its level tag, along with the caller's result string and
        // request code as they arrived.
        adapter = new SurfaceCityAdapter(datas, "qu", result, this, requestCode);
        lvList.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 100 and 101 with a non-null intent are forwarded. The received intent
        // itself goes back under the same code, so its "result" extra reaches the caller. Any
        // other code leaves this screen open.
        if (requestCode == 100 && data != null) {
            String result = data.getStringExtra("result");
            Intent i = new Intent();
            i.putExtra("result", result);
            setResult(100, data);
            finish();
        } else if (requestCode == 101 && data != null) {
            String result = data.getStringExtra("result");
            Intent i = new Intent();
            i.putExtra("result", result);
            setResult(101, data);
            finish();
        }
    }
}
