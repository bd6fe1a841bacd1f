/*
 * Feeds a list of express companies into a selectable list. Each row shows the company's logo and
 * display name, both looked up from its code through ExpressUtils, plus a fixed pickup-time note
 * for four codes. The one position passed in as already chosen also gets a mark and a red name.
 * Inflated views are reused through a ViewHolder kept in the view tag, and getView rebinds the
 * mark, colour, logo and name on every call.
 */
package com.ralvato.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.ExpressCompany;
import com.ralvato.utils.ExpressUtils;

import java.util.List;

/***
 * 发货公司
 *
 */
public class SurfaceExpressCompanyAdapter extends BaseAdapter {


    private Activity mActivity = null; // 上下文
    private LayoutInflater mInflater = null;
    private List<ExpressCompany> datas;// 数据源
    private String intentkey;// 关键字

    /*用户已选择*/
    private int seletedItem;

    /**
     * Caches the four child views found once at inflation, so a recycled row does not search its
     * layout again.
     */
    private class ViewHolder {
        ImageView select_flag;
        ImageView company_logo;
        TextView company_name;
        TextView company_content;
    }

    /**
     * The list is kept by reference, not copied. seletedItem is a list position, so a value
     * outside 0..size-1, such as -1, leaves every row unmarked.
     */
    public SurfaceExpressCompanyAdapter(Activity act,
                                        List<ExpressCompany> expresses, String key, int seletedItem) {
        mActivity = act;
        mInflater = LayoutInflater.from(mActivity);
        datas = expresses;
        intentkey = key;

        this.seletedItem = seletedItem;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int index) {
        return datas.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View convetView, ViewGroup arg2) {

        ViewHolder holder = null;
        // A null convertView means a brand-new row: inflate it and store the holder in its tag.
        // Otherwise, read back the holder that was stored when that view was first inflated.
        if (convetView == null) {
            convetView = mInflater
                    .inflate(R.layout.surface_express_company_item, null);
            holder = new ViewHolder();
            holder.select_flag = (ImageView) convetView
                    .findViewById(R.id.select_flag);
            holder.company_logo = (ImageView) convetView
                    .findViewById(R.id.company_logo);
            holder.company_name = (TextView) convetView
                    .findViewById(R.id.company_name);
            holder.company_content = (TextView) convetView
                    .findViewById(R.id.company_content);
            convetView.setTag(holder);
        } else {
            holder = (ViewHolder) convetView.getTag();
        }

        ExpressCompany item = datas.get(index);
        if (item != null) {

            // Example: with seletedItem 2, row 2 shows the flag and a red name. Rows 0, 1 and 3
            // hide the flag with INVISIBLE, which keeps its space so the names stay aligned, and
            // turn black. Both branches set both values because a recycled view may still carry
            // the other state.
            if (seletedItem == index) {
                holder.select_flag.setVisibility(View.VISIBLE);
                holder.company_name.setTextColor(Color.parseColor("#ee4136"));
            } else {
                holder.select_flag.setVisibility(View.INVISIBLE);
                holder.company_name.setTextColor(Color.parseColor("#000000"));
            }
            // Logo and display name are both derived from the code alone; no other field of the
            // item is shown here.
            holder.company_logo.setImageResource(ExpressUtils
                    .getSurfaceExpressIcon(item.getmCode()));
            holder.company_name.setText(ExpressUtils.getExpressName(item
                    .getmCode()));


            // Notes are chosen by exact, case-sensitive code match, and YT and ZT share the same
            // afternoon pickup text.
            if (item.getmCode().equals("YT")) {
                holder.company_content.setText("14:00-17:00,17:00后下单，第二天取件");
            } else if (item.getmCode().equals("SF")) {
                holder.company_content.setText("2小时内受理并上门取件");
            } else if (item.getmCode().equals("ST")) {
                holder.company_content.setText("13点-19点上门取件，限北上广深江浙皖");
            } else if (item.getmCode().equals("ZT")) {
                holder.company_content.setText("14:00-17:00,17:00后下单，第二天取件");
            }
        }

        return convetView;
    }


}
