/*
 * Plain holder for one document entry, filled field by field and read by ImageViewAdapter.
 */
package com.mirovel.uni.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One document entry: its title, count and images.
 */
public class ImageModel {

	public String Title = "";

	public int Count = 0;

	public List<UriUrl> List = new ArrayList<UriUrl>();
}
