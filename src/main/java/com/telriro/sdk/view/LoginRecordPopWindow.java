/*
 * Shows the saved accounts in a list that drops down under the account field. The window keeps its
 * own copy of the records and gives that same list to LoginRecorderAdapter, so row positions in
 * onItemClick match users. Picking a row tells the selection listener and closes the window. When
 * a row is deleted, remove is called: it drops the record from the shared list, refreshes the
 * adapter and then tells the delete listener.
 */
package com.telriro.sdk.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telriro.sdk.adapter.LoginRecorderAdapter;
import com.telriro.sdk.entity.DUserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The saved-accounts drop-down under the account field: picking a row hands the record on,
 * the row's close icon deletes it.
 */
public class LoginRecordPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	public interface OnUserSelectedListener {
		void onUserSelected(DUserInfo userinfo);
	}

	public interface OnUserDeleteListener {
		void onUserDelete(DUserInfo userinfo);
	}

	private EditText anchor;
	// Kept here: the adapter's getItem gives null.
	private List<DUserInfo> users;
	private LoginRecorderAdapter adapter;
	private OnUserSelectedListener onUserSelectedListener;
	private OnUserDeleteListener onUserDeleteListener;

	public LoginRecordPopWindow(EditText anchor, List<DUserInfo> users) {
		super(anchor.getContext());
		this.anchor = anchor;
		// The copy lets removals here leave the caller's list untouched; null gives an empty list.
		this.users = users == null ? new ArrayList<DUserInfo>() : new ArrayList<DUserInfo>(users);
		ListView listView = new ListView(anchor.getContext());
		listView.setBackgroundColor(Color.WHITE);
		adapter = new LoginRecorderAdapter(anchor.getContext(), this.users, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable plus outside-touchable and focusable let a touch outside or the
		// back key close the window.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void setonUserSelectedListener(OnUserSelectedListener listener) {
		this.onUserSelectedListener = listener;
	}

	public void setOnUserDeleteListener(OnUserDeleteListener listener) {
		this.onUserDeleteListener = listener;
	}

	public void show() {
		// Before the anchor is laid out its width is 0, so the window then falls back to
		// WRAP_CONTENT.
		setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
		showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= users.size()) {
			return; // the "no records" row
		}
		if (onUserSelectedListener != null) {
			onUserSelectedListener.onUserSelected(users.get(position));
		}
		dismiss();
	}

	/** Takes the record out of the list; the adapter has already removed it from storage. */
	public void remove(DUserInfo userinfo) {
		Iterator<DUserInfo> it = users.iterator();
		while (it.hasNext()) {
			// The match is by uid, so every record with that uid is removed, not only this
			// instance; two null uids count as equal.
			if (TextUtils.equals(it.next().uid, userinfo.uid)) {
				it.remove();
			}
		}
		// Refreshed before the listener runs, so the list on screen is already short by the
		// deleted row when the listener acts.
		adapter.notifyDataSetChanged();
		if (onUserDeleteListener != null) {
			onUserDeleteListener.onUserDelete(userinfo);
		}
	}
}
