/*
 * Binds a list of PayInfo payment channels to list rows, each showing the channel name, a logo
 * picked by tid and a recommendation badge. Rows are reused through a ViewHolder kept in the
 * view's tag, so lookups happen only when a row is first inflated.
 */
package com.telriro.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telriro.sdk.entity.PayInfo;
import com.telriro.sdk.utils.ResourceUtil;

import java.util.List;

public class PayAdapter extends BaseAdapter {
	private Context context;
	private List<PayInfo> list;

	public PayAdapter(Context context, List<PayInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null, or this throws.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,ResourceUtil.getLayout(context, "item_pay"),null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.tvPayName.setText(list.get(position).name);
		// Maps tid to a logo: "2" alipay, "3" union, "22" qq, and "7", "19" and "23" all wx. Any
		// other tid sets no image, so a reused row keeps the logo it showed before. A null tid
		// throws here.
		if(list.get(position).tid.equals("2")){
			holder.ivPayLogo.setImageResource(ResourceUtil.getDrawable(context, "logo_alipay"));
		}else if(list.get(position).tid.equals("19")){
			holder.ivPayLogo.setImageResource(ResourceUtil.getDrawable(context, "logo_wx"));
		}else if(list.get(position).tid.equals("3")){
			holder.ivPayLogo.setImageResource(ResourceUtil.getDrawable(context, "logo_union"));
		}else if(list.get(position).tid.equals("7")){
			holder.ivPayLogo.setImageResource(ResourceUtil.getDrawable(context, "logo_wx"));
		}else if(list.get(position).tid.equals("22")){
			holder.ivPayLogo.setImageResource(ResourceUtil.getDrawable(context, "logo_qq"));
		}else if(list.get(position).tid.equals("23")){
			holder.ivPayLogo.setImageResource(ResourceUtil.getDrawable(context, "logo_wx"));
		}
		// Only a recommend value of exactly "1" shows the badge; "0" or "" hides it, and null
		// throws.
		holder.ivRecommd.setVisibility(list.get(position).recommend.equals("1")? View.VISIBLE:View.GONE);
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivPayLogo;
		private TextView tvPayName;
		private ImageView ivRecommd;
		private RelativeLayout rlPayItem;

		public ViewHolder(View view) {
			// Each view is found by resource name through ResourceUtil.
			ivPayLogo = view.findViewById(ResourceUtil.getId(context, "iv_pay_logo"));
			tvPayName = view.findViewById(ResourceUtil.getId(context, "tv_pay_name"));
			ivRecommd = view.findViewById(ResourceUtil.getId(context, "iv_recommd"));
			rlPayItem = view.findViewById(ResourceUtil.getId(context, "rl_pay_item"));
		}
	}

}
