/*
 * Shows a fixed list of courier rate entries on one screen, with a title and a back button. The
 * launching intent's "flag" extra picks the content: "JSKD" gives a single entry, and any other
 * value, or no value, gives four entries. Each entry is a SurfaceCompany filled with a code, a
 * name, two text blocks and a phone number, and the finished list is handed to
 * SurfaceExpressMoneyAdapter for the ListView. All data is literal, so changing a rate means
 * editing these strings.
 */
package com.dorlevex.express.newsurface;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.SurfaceExpressMoneyAdapter;
import com.ralvato.expressmail.R;
import com.ralvato.model.SurfaceCompany;

import java.util.ArrayList;
import java.util.List;

public class NewSurfaceExpressMoney extends Activity {

	private ListView listView;
	private List<SurfaceCompany> lists;
	private SurfaceExpressMoneyAdapter adapter;
	/**
	 * Read once in onCreate; it is null when the intent carries no "flag" extra.
	 */
	private String flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surface_express_money);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("快递资费介绍");
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		// Back only finishes this activity, so control returns to whichever screen started it.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewSurfaceExpressMoney.this.finish();
			}
		});
		
		flag = this.getIntent().getStringExtra("flag");
		
		listView = (ListView) findViewById(R.id.listView);
		
		// A new list is built on each onCreate, so a recreated activity rebuilds the same entries
		// instead of keeping earlier ones.
		lists = new ArrayList<SurfaceCompany>();
		
		// The null check comes first, so a missing extra falls through to the else branch instead
		// of throwing. The comparison is case-sensitive, so "jskd" also gets the four-entry list.
		if (flag!=null && flag.equals("JSKD")) {
			SurfaceCompany item = new SurfaceCompany();
			item.setCompany_code("JSKD");
			item.setCompany_name("聚沙快递");
			item.setCompany_content1("同城加急,目前仅限北京地区");
			item.setCompany_content2("15KM以内45元,30KM以内90元,45KM以内135元;超出五环增加15元;超出5KG,每公斤增加10元。");
			item.setCompany_phone("4000545156");
			lists.add(item);
		} else {

			// The order of the add calls sets the row order on screen: YT, SF, ZT, then ST.
			SurfaceCompany item = new SurfaceCompany();
			item.setCompany_code("YT");
			item.setCompany_name("圆通速递");
			item.setCompany_content1("首重最低10元起，续重每公斤最低1元起。实际价格视寄达地区和运输方式而定");
			item.setCompany_content2("同省标准件10元起,1天可送达。省外标准件15元起，1-2天可送达。部分偏远地区2-3天可送达（特惠线路除外）。");
			item.setCompany_phone("95554");
			lists.add(item);

			SurfaceCompany item1 = new SurfaceCompany();
			item1.setCompany_code("SF");
			item1.setCompany_name("顺丰速运");
			item1.setCompany_content1("首重最低11元起，次重每公斤最低1元起。实际价格视寄达地区和运输方式而定");
			item1.setCompany_content2("同城标准快递11元起，1-2天可送达。省外标准快递22元起，1-2天可送达，部分偏远地区加0.5-1天。省外特惠18元起，2-3天可送达，部分偏远地区加1-2天。\n" +"顺丰速递覆盖全国2177个县市区、港澳台地区，以及韩国、日本、新加坡、马来西亚、美国、泰国、越南、澳大利亚等国家。同时提供保价、代收货款等增值服务。");
			item1.setCompany_phone("95338");
			lists.add(item1);

			SurfaceCompany item2 = new SurfaceCompany();
			item2.setCompany_code("ZT");
			item2.setCompany_name("中通快递");
			item2.setCompany_content1("首重最低8元起，续重每公斤最低1元起。实际价格视寄达地区和运输方式而定");
			item2.setCompany_content2("同省标准件10元起,1天可送达。省外标准件15元起，1-2天可送达。部分偏远地区2-3天可送达（特惠线路除外）。");
			item2.setCompany_phone("400-827-0270");
			lists.add(item2);

			SurfaceCompany item3 = new SurfaceCompany();
			item3.setCompany_code("ST");
			item3.setCompany_name("申通快递");
			item3.setCompany_content1("快递费用以收件网点服务价格为准");
			item3.setCompany_content2("已开通北京、上海、广州、深圳和江苏、浙江、安徽的寄件服务，其他城市会陆续开通，敬请期待。16:30以前下单，当天取件；16:30以后下单，第二天取件。");
			item3.setCompany_phone("4008895543");
			lists.add(item3);

		}
		// The adapter is created only after every entry has been added, so the first layout
		// already shows the complete list.
		adapter = new SurfaceExpressMoneyAdapter(lists);
		listView.setAdapter(adapter);

	}

}
