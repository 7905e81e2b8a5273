/*
 * Shows MemberNo rows in the platform two-line list item, with id in text1 and uflNo in text2;
 * jobNo is never shown.
 */
package com.mirovel.uni.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists member numbers, a row each showing mno and uflNo.
 */
public class MemberAdapter extends ArrayAdapter<MemberNo> {

	List<MemberNo> _data = null;

	/**
	 * The int is not used. setData replaces the rows held in data.
	 */
	public MemberAdapter(Context context, List<MemberNo> data, int flag) {

		super(context, 0, data);
		_data = data;
	}

	public void setData(List<MemberNo> data) {

		clear();
		addAll(data);
	}

	/**
	 * This is the list given to the constructor, which the ArrayAdapter also holds, so it reflects
	 * later setData calls.
	 */
	public List<MemberNo> getData() {

		return _data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is reused, so only slots without one inflate a new two-line item.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}

		MemberNo item = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.id);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.uflNo);

		return convertView;
	}
}
