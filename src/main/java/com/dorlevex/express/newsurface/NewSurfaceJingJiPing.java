/*
 * Static information screen with a title, a back button and two fixed text blocks listing
 * prohibited shipment categories. Each block is a string field built from numbered lines joined
 * with "\n". onCreate writes the two blocks into two TextViews, and nothing changes them
 * afterward.
 */
package com.dorlevex.express.newsurface;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvato.expressmail.R;

public class NewSurfaceJingJiPing extends Activity {

	private TextView tv_content1;
	private TextView tv_content2;
	
	/**
	 * First block: seven numbered categories, one per line. The final line has no trailing
	 * newline.
	 */
	private String content1 = "1.各类烈性毒药、生化制品和传染性物品。如炭疽、危险性病菌、医药用废弃物、农药、铊、氰化物、砒霜、催泪弹等。\n"+
"2.麻醉药物和精神物品。如毒品、鸦片（包括罂粟壳、花、苞、叶等）、吗啡、可卡因、海洛因、大麻等。\n"+
"3.国家法令禁止流通或寄运的物品。如文物、管制类刀具、古董、各种武器、仿真武器（仿真玩具枪等）、弹药等。\n"+
"4.含有反动、淫秽、有伤风化或法轮功等的报刊、书籍、图片、宣传品、音像制品、计算机磁盘及光盘等。\n"+
"5.妨碍公共卫生的物品。如尸骨、骨灰、灵柩、未经硝制的兽皮、未经药制的兽骨等。\n"+
"6.动物、植物以及它们的标本。\n"+
"7.具有放射性的物品及各种危险品（外包装有危险标志的物品）。如爆炸物品（雷管、导火索、火药、炸药等）、核能物品等。";

	/**
	 * Second block: ten numbered categories, built the same way.
	 */
	private String content2 = "1.气体（不论何种颜色）。如压缩气体、干冰、灭火器、蓄气筒、充气球体、救生器、易爆开的汽车安全气囊、气雾剂、气体打火机、瓦斯气瓶、灯泡等。\n"+
"2.易爆物品。如烟火制品（礼花、鞭炮、摔炮、拉炮等）、发令纸、干冰、打火机、煤气炉、煤气罐等。\n"+
"3.易燃液体。如油墨、去光水、油漆、石油、汽油、煤油、柴油、笨、酒精类、机油、樟脑油、发动机起动液、松节油、天拿水、胶水（如强力胶、保丽龙胶、发泡胶等）、香水、喷雾杀虫剂、空气清新剂等。\n"+	
"4.易燃固体（包括自然物质，遇水释放易燃气体的物质等）。如煤、松香、石蜡、活性炭、钛粉、椰肉干、蓖麻制品、橡胶碎屑、安全火柴（盒擦的或片擦的）、白磷、黄磷、油麻、金属钠、铝粉、镁粉、固体胶（包括白胶等）、印泥、芳香剂、沥青等。\n"+
"5.化学药品、化学实验用品。如高锰酸钾、硫酸等。\n"+
"6.氧化剂和有机氧化物。如氧化氢、过氧化钠、次氯酸钙、氯酸钾、硝酸钾、不明化学成份物品等。\n"+
"7.毒害品和感染性物品：指在流通过程中容易发生中毒和感染的物品。如杀虫剂、灭草剂、砷及其化合物、汞及其化合物、氰及其化合物、哥罗仿、笨铵、生漆、血液、尿液、体液等。\n"+
"8.腐蚀品（包括能灼烧人体组织，并对金属等物品造成损坏的固体和体液等）。如硫酸、硝酸、盐酸、氯磺酸、冰醋酸、烧碱、双氧水等。\n"+
"9.各种流通货币、车牌、易腐烂物品、赌博设备及器具等。\n"+
"10.化肥，如氮素、硝酸铵、过磷酸钙、氨水等。";
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surface_jingjiping);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("禁运品");
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		// Back only finishes this activity and keeps no state.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewSurfaceJingJiPing.this.finish();
			}
		});
		// The views are looked up after setContentView, because findViewById returns null before
		// the layout is set.
		tv_content1 = (TextView)findViewById(R.id.tv_content1);
		tv_content1.setText(content1);
		
		tv_content2= (TextView)findViewById(R.id.tv_content2);
		tv_content2.setText(content2);
		
	}

}
