/*
 * Feeds the saved login records into a list for the login-record popup, showing each entry's
 * mobile or, when that is empty, its username. A null or empty list yields one placeholder row
 * from a separate layout. Tapping an entry's close icon deletes that DUserInfo through UserUtil
 * and then tells the popup window to drop it.
 */
package com.telriro.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telriro.sdk.entity.DUserInfo;
import com.telriro.sdk.utils.ResourceUtil;
import com.telriro.sdk.utils.UserUtil;
import com.telriro.sdk.view.LoginRecordPopWindow;

import java.util.List;

public class LoginRecorderAdapter extends BaseAdapter {
	private List<DUserInfo> list;
	private Context context;
	private LoginRecordPopWindow popWindow;
	/**
	 * Set by getCount when the list is null or empty; getView reads it to pick the placeholder
	 * layout, so getCount must run before getView.
	 */
	private boolean isEmpty;

	public LoginRecorderAdapter(Context context, List<DUserInfo> list,LoginRecordPopWindow popWindow) {
		this.context = context;
		this.list = list;
		this.popWindow = popWindow;
	}

	@Override
	public int getCount() {
		if (list == null || list.isEmpty()) {
			isEmpty = true;
			// One row is reported so the placeholder has a slot to appear in.
			return 1;
		} else {
			return list.size();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// The placeholder is inflated fresh each time; convertView is not reused for it.
		if (isEmpty) {
			view = View.inflate(context,
					ResourceUtil.getLayout(context, "item_no_user_login"), null);
		} else {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						ResourceUtil.getLayout(context, "item_user_login"),
						null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Mobile wins when present; an empty or null mobile falls back to username.
			if (TextUtils.isEmpty(list.get(position).mobile)) {
				holder.tvUsername.setText(list.get(position).username);				
			} else {
				holder.tvUsername.setText(list.get(position).mobile);
			}
			holder.ivClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The entry is read at click time using the captured position.
					final DUserInfo userinfo = list.get(position);
					UserUtil.removeUserInfo(userinfo);
					popWindow.remove(userinfo);
				}
			});
			view = convertView;
		}
		return view;
	}

	private class ViewHolder {
		TextView tvUsername;
		ImageView ivClose;

		/**
		 * Ids are resolved by resource name through ResourceUtil, not through generated R
		 * constants.
		 */
		public ViewHolder(View view) {
			tvUsername = view.findViewById(ResourceUtil.getId(
					context, "tv_username"));
			ivClose = view.findViewById(ResourceUtil.getId(context,
					"iv_user_close"));
		}
	}

}
