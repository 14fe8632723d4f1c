package com.welvalin.app.adapter;

import android.content.Context;

import com.welvalin.entity.Category;
import com.dalbevex.R;

import java.util.List;

/**
 * Left column of the category filter: the main categories. The selected one has the light
 * background of the right column, the others are grey.
 */
public class FilderAdapter2 extends FilderAdapter {

	/**
	 * These assignments run after the superclass constructor, so they replace the values it set.
	 */
	public FilderAdapter2(List<Category> list, Context context) {
		super(list, context);
		layout = R.layout.filder_item2;
		selectedColor = 0xFFFFFFFF;
		color = 0xFFE8E8E8;
	}
}
