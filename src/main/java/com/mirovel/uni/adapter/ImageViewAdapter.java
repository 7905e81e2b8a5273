/*
 * Rows are built from scratch on every getView call, so no view is ever recycled. setData swaps
 * all entries through ArrayAdapter's clear and addAll, which also tell the list to redraw.
 */
package com.mirovel.uni.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Lists document entries, a row each showing title, count and images. A tap on an image opens its
 * url.
 */
public class ImageViewAdapter extends ArrayAdapter<ImageModel> {

	public ImageViewAdapter(Context context, List<ImageModel> data) {

		// The 0 is the layout resource, never used because getView makes its own views.
		super(context, 0, data);
	}

	public void setData(List<ImageModel> data) {

		clear();
		addAll(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageModel item = getItem(position);

		// Since convertView is ignored, child 0 is always the title and children 1 to n are the
		// images in list order.
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(getContext());
		// Count is shown as given, not taken from the list size: Title "Invoice" with Count 2
		// gives "Invoice (2)".
		title.setText(item.Title + " (" + item.Count + ")");
		row.addView(title);

		for (final UriUrl uu : item.List) {

			ImageView image = new ImageView(getContext());
			image.setImageURI(uu.uri);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The picture comes from uri, but a tap opens url. uu is final so this
					// listener can capture it.
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uu.url)));
				}
			});
			row.addView(image);
		}

		return row;
	}
}
