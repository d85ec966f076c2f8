/*
 * Builds a toplist row that shows one ellipse string: it inflates its layout into itself, binds
 * the text view, then sets the given text.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class ToplistEllipseView extends LinearLayout{

	private View view;

	@Bind(R.id.toplist_entry_ellipse_text)
	public CustomTextView ellipse;
	
	/**
	 * a view of an ellipse item in a toplist
	 * 
	 * @param context
	 * @param ellipse
	 */
	public ToplistEllipseView(Context context, String ellipse){
		super(context);
		
		view = LayoutInflater.from(context).inflate(R.layout.toplist_entry_ellipse, this, true);
		// Binding must come before setText, since ellipse stays null until this call fills it.
		ButterKnife.bind(this, view);
		
		this.ellipse.setText(ellipse);
	}
}
