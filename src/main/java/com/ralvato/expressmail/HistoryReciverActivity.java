/*
 * Lets the user build a recipient address from an area plus typed detail, or add a new contact,
 * and returns the address to the caller. onCreate wires the views through init, which prefills the
 * area from the current location. onClick routes the back, add, area and OK buttons, and
 * onActivityResult takes back the picked city or the new contact. On OK the address is set as the
 * result, posted to the server as a type 1 entry, and stored locally once the request ends. The
 * span helpers share curlength, so a later replace knows how many leading characters to remove.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralvato.adapter.HistoryReciverDBAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.AddressDAO;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.model.Address;
import com.ralvato.model.CommonAddress;
import com.ralvato.model.Customer;
import com.ralvato.service.AddressService;
import com.ralvato.utils.TransferUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择历史收件人
 * 
 */
public class HistoryReciverActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTvTitle = null;
	private TextView mEditTile = null;
	private TextView mHistoryTile = null;
	private ListView mListViewHistoty = null;
	/**
	 * Lists saved contacts; it is refreshed after a new contact is stored in onActivityResult.
	 */
	private HistoryReciverDBAdapter mAdpapter = null;
	private EditText et_suggestAddress;
	private Button btn_area, btn_ok;
	private TextView tv_baseAddress;
	private AddressDAO addressDao;
	private AddressService addressService;

	/**
	 * Length of the most recently inserted marker string. repaceEditText deletes this many
	 * characters from the start of the text.
	 */
	private int curlength = 0;
	/**
	 * Server id of the saved address. onSuccess sets it and onFinish writes it as the local
	 * entry's name, so it stays at its earlier value (initially empty) if the request fails or the
	 * result is not 1.
	 */
	private String reciverId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_historyreciver);

		this.addressDao = new AddressDAO(this);
		this.addressService = new AddressService();
		init();
		mTvTitle.setText("选择历史收件人");
		mEditTile.setText("填写收件地址");
		mHistoryTile.setText("从历史收件地址选择");
		et_suggestAddress.setHint("请输入详细地址");

		mAdpapter = new HistoryReciverDBAdapter(this);
		this.mListViewHistoty.setAdapter(mAdpapter);
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.common_title).findViewById(
				R.id.tv_title);
		mEditTile = (TextView) findViewById(R.id.tv_sendaddress);
		mHistoryTile = (TextView) findViewById(R.id.select_history_adress_tile);
		mListViewHistoty = (ListView) findViewById(R.id.list_history);
		et_suggestAddress = (EditText) findViewById(R.id.suggest);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_area = (Button) findViewById(R.id.btn_other);
		tv_baseAddress = (TextView) findViewById(R.id.tv_baseaddress);

		// 获取百度定位结果
		BDLocation loc = AppContext.getInstance().getCurrentLoction();
		if (loc != null) {
			String curaddress = loc.getAddrStr();
			// The area is filled only when the location has an address string; otherwise both
			// views keep the text from the layout.
			if (curaddress != null) {
				String address_province = loc.getProvince();
				String address_city = loc.getCity();
				String address_town = loc.getDistrict();
				String address;
				// For the four municipalities listed, the province repeats the city, so city plus
				// district is used instead. Elsewhere it is province plus city, e.g. "浙江省" and
				// "杭州市" give "浙江省杭州市".
				if (address_province.equals("北京市")
						|| address_province.equals("上海市")
						|| address_province.equals("天津市")
						|| address_province.equals("重庆市")) {
					address = address_city + address_town;
				} else {
					address = address_province + address_city;
				}
				btn_area.setText(address);
				tv_baseAddress.setText(address);
			}
		}

		findViewById(R.id.common_title).findViewById(R.id.btn_back)
				.setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_area.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_add:

			Intent intent = new Intent();
			intent.setClass(HistoryReciverActivity.this,
					NewCustomerActivity.class);
			intent.putExtra("FromUIID", v.getId());
			startActivityForResult(intent, 5);
			break;
		case R.id.btn_ok:
			Intent myintent = new Intent();
			String address = tv_baseAddress.getText().toString();
			final String baseaddr = address;
			String et_address = et_suggestAddress.getText().toString();
			// Only the typed part is limited: 29 characters pass, while 30 or more show a warning
			// and leave the activity open with no result set.
			if (et_address.length() >= 30) {
				MainActivity.showWarnToast("您输入的地址太长,我们可能无法正确发送...");
				break;
			}
			address += et_address;
			myintent.putExtra("Address", address);
			// The result code echoes the FromUIID the caller passed. With no extra it is -1, which
			// equals RESULT_OK.
			int reslut = getIntent().getIntExtra("FromUIID", -1);
			setResult(reslut, myintent);

			final String fulladdr = address;
			CommonAddress comaddr = new CommonAddress();
			// The server copy holds encoded strings, while the local entry built in onFinish keeps
			// the plain full address.
			comaddr.setAddress(TransferUtils.Encode(fulladdr));
			comaddr.setArea(TransferUtils.Encode(baseaddr));
			comaddr.setName("");
			comaddr.setPhonenumber("");
			comaddr.setType(1);
			// The activity finishes right after this call without waiting, and the handler keeps
			// using its fields. loopj calls onFinish after onSuccess or failure, so the local save
			// sees any id the response has just set.
			addressService.add(comaddr, new AsyncHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
					Address entity = new Address();
					entity.setDate(System.currentTimeMillis());
					// The area is read from the button when the request ends, not from the
					// baseaddr captured at click time.
					entity.setArea(btn_area.getText().toString());
					entity.setAddress(fulladdr);
					entity.setBak(fulladdr);
					entity.setIsdefault(0);
					entity.setIssync(0);
					entity.setType(1);
					entity.setKey(AppContext.userinfo.getUserkey());
					entity.setName(reciverId);
					addressDao.Add(entity);
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						JSONObject json = new JSONObject(content);
						// Only a result of 1 supplies an id. A parse error is printed and leaves
						// reciverId as it was.
						if (json.getInt("result") == 1) {
							String data = json.getString("data");
							JSONObject json1 = new JSONObject(data);
							reciverId = json1.getString("id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			finish();
			break;
		case R.id.btn_other:
			Intent intentcity = new Intent();
			intentcity.setClass(HistoryReciverActivity.this,
					SelectCityActivity.class);
			intentcity.putExtra("FromUIID", v.getId());
			startActivityForResult(intentcity, 13);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5:
			// The new customer screen was given btn_add's id as FromUIID, so that id is the result
			// code matched here.
			if (resultCode == R.id.btn_add) {
				// The store is opened on the HistoryReciver file before put, and each contact is
				// keyed by its phone number.
				MySharedPreferences.getInstance().open("HistoryReciver");
				Customer c = new Customer();
				c.setName(data.getStringExtra("Name"));
				c.setAddress(data.getStringExtra("Address"));
				c.setTelphone(data.getStringExtra("PhoneNumber"));
				MySharedPreferences.getInstance().put(c.getTelphone(),
						c.toJsonXML());
				mAdpapter.refresh();
			}
			break;
		case 13:
			if (resultCode == RESULT_OK) {
				String province = data.getStringExtra("ProvinceName");
				String adminname = data.getStringExtra("AdminName");
				// Province and admin name are joined and written to both views, so the OK prefix
				// and the area shown agree.
				btn_area.setText(province + adminname);
				tv_baseAddress.setText(province + adminname);
			}
			break;
		}
	}

	// 插入自定义控件
	private void insertEditText(String str) {
		// One image span drawn from the bitmap covers the whole marker text. For example, str "Li"
		// gives "[name]Li[/name]", which is 6+2+7 = 15 characters, and that length is stored in
		// curlength. Nothing changes if no bitmap is made.
		Bitmap bm = TransferUtils.createBitmap(HistoryReciverActivity.this, str);
		if (bm != null) {
			ImageSpan imageSpan = new ImageSpan(this, bm);
			SpannableString spannableString = new SpannableString("[name]" + str
					+ "[/name]");
			spannableString.setSpan(imageSpan, 0, ("[name]" + str + "[/name]")
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int index = et_suggestAddress.getSelectionStart(); // 获取光标所在位置
			Editable editable = et_suggestAddress.getEditableText(); // 获取EditText的文字
			// Both branches put the span at the end of the text, whatever the cursor position.
			if (index < 0 || index >= editable.length()) {
				editable.append(spannableString);
			} else {
				editable.insert(editable.length(), spannableString); // 在末尾插入文字
			}
			this.curlength = spannableString.length();
		}
	}

	// 替换
	private void repaceEditText(String newstr) {
		Editable editable = et_suggestAddress.getEditableText();
		// The deletion runs before the bitmap check, so when no bitmap is made the old marker is
		// still gone and curlength keeps its old value.
		editable.delete(0, this.curlength);
		Bitmap bm = TransferUtils.createBitmap(HistoryReciverActivity.this, newstr);
		if (bm != null) {
			ImageSpan imageSpan = new ImageSpan(this, bm);
			SpannableString spannableString = new SpannableString("[name]"
					+ newstr + "[/name]");
			spannableString.setSpan(imageSpan, 0, ("[name]" + newstr
					+ "[/name]").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editable.insert(0, spannableString); // 在开头插入文字
			this.curlength = spannableString.length();
		}
	}

	// 添加
	@SuppressWarnings("unused")
	private void addEditText(String newstr) {
		// Unlike repaceEditText it removes nothing first. A new marker goes in front of any
		// earlier one, and curlength tracks only the newest.
		Editable editable = et_suggestAddress.getEditableText();
		Bitmap bm = TransferUtils.createBitmap(HistoryReciverActivity.this, newstr);
		if (bm != null) {
			ImageSpan imageSpan = new ImageSpan(this, bm);
			SpannableString spannableString = new SpannableString("[name]"
					+ newstr + "[/name]");
			spannableString.setSpan(imageSpan, 0, ("[name]" + newstr
					+ "[/name]").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editable.insert(0, spannableString); // 在开头插入文字
			this.curlength = spannableString.length();
		}
	}

	private String getAddress(String address) {
		// Strips the marker tags but keeps the names inside them, e.g. "[name]Li[/name]Road"
		// becomes "LiRoad".
		return address.replace("[name]", "").replace("[/name]", "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics session is paused here and resumed in onResume, so the two calls stay
		// paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
