/*
 * Builds the category list of one deal and shows each category by its name alone, in a one-line
 * row; the featured category, when the deal has one, takes position 0, and the rest follow in
 * their stored order.
 */
package com.belmenix.pluslicznikdanych;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmenix.pluslicznikdanych.services.Category;
import com.belmenix.pluslicznikdanych.services.DealServices;

import java.util.LinkedList;

/**
 * Categories of one deal: the featured one first, when present, then the others in feed order, as
 * ActivityServicesList indexes them.
 */
public class AdapterServicesCategories extends ArrayAdapter<Category> {

	public AdapterServicesCategories(DealServices services, Context context) {
		// The adapter starts empty so that the featured category can be added ahead of the others.
		super(context, android.R.layout.simple_list_item_1, new LinkedList<Category>());
		if (services.featuredServices != null)
			add(services.featuredServices);
		addAll(services.categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
		v.setText(getItem(position).name);
		return v;
	}
}
