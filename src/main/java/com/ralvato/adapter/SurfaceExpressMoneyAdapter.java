/*
 * Binds a list of SurfaceCompany entries to rows. Each row shows a large logo chosen by company
 * code, the name, two content lines and a service phone, and has a button that starts a phone call
 * to that number. The Context is taken from the parent view at bind time, so the adapter holds
 * only the list. Inflated rows are reused through a ViewHolder stored in the view tag.
 */
package com.ralvato.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.SurfaceCompany;
import com.ralvato.utils.ExpressUtils;

import java.util.List;

/***
 * 发货公司
 *
 */
public class SurfaceExpressMoneyAdapter extends BaseAdapter {
    /**
     * Kept by reference from the constructor; getCount, getItem and getView all read it directly.
     */
    private List<SurfaceCompany> datas = null;// 数据源

    private class ViewHolder {
        ImageView company_logo;
        TextView company_name;
        TextView company_content1;
        TextView company_content2;
        TextView company_phone;
        ImageView btn_company_phone;
    }

    public SurfaceExpressMoneyAdapter(List<SurfaceCompany> expresses) {

        datas = expresses;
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
    public View getView(final int index, View convetView, ViewGroup parent) {

        ViewHolder holder = null;
        // Taken from the parent on each call, so the click handler below starts the call activity
        // from the list's own context.
        final Context context = parent.getContext();
        if (convetView == null) {
            convetView = LayoutInflater.from(context).inflate(
                    R.layout.surface_express_money_item, null);

            holder = new ViewHolder();
            holder.company_logo = (ImageView) convetView
                    .findViewById(R.id.company_logo);
            holder.company_name = (TextView) convetView
                    .findViewById(R.id.company_name);
            holder.company_content1 = (TextView) convetView
                    .findViewById(R.id.company_content1);
            holder.company_content2 = (TextView) convetView
                    .findViewById(R.id.company_content2);
            holder.company_phone = (TextView) convetView
                    .findViewById(R.id.company_phone);
            holder.btn_company_phone = (ImageView) convetView
                    .findViewById(R.id.btn_company_phone);
            convetView.setTag(holder);
        } else {
            holder = (ViewHolder) convetView.getTag();

        }

        // Declared final so the anonymous click listener can capture this row's item.
        final SurfaceCompany item = datas.get(index);
        if (item != null) {
            holder.company_logo.setImageResource(ExpressUtils
                    .getSurfaceExpressBigIcon(item.getCompany_code()));
            holder.company_name.setText(item.getCompany_name());
            holder.company_content1.setText(item.getCompany_content1());
            holder.company_content2.setText(item.getCompany_content2());
            // The number is shown after a fixed label; the dial intent below uses the raw number
            // without that label.
            holder.company_phone.setText("客服电话：" + item.getCompany_phone());
            // A new listener replaces the old one on every bind. So a recycled row's button dials
            // the company it now shows, not the one it was first built for.
            holder.btn_company_phone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String phone = item.getCompany_phone();
                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // Android allows only when the app holds the CALL_PHONE permission. For
                    // example, phone 12345 gives the URI tel:12345.
                    Intent intent = new Intent("android.intent.action.CALL",
                            Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
            });
        }
        return convetView;
    }

}
