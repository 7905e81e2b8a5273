/*
 * Plain pair of fields, read by ImageViewAdapter for each image view.
 */
package com.mirovel.uni.adapter;

import android.net.Uri;

/**
 * One document image: uri of the downloaded file shown, url opened on a tap.
 */
public class UriUrl {

	public Uri uri = null;

	public String url = "";
}
