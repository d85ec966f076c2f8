/*
 * A menu entry view that shows either an icon or a text label, and keeps its label and asset name
 * for callers to read back.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;

public class OverlayMenuItem extends LinearLayout {
	@Bind(R.id.menu_label)
	public TextView menuLabel;

	@Bind(R.id.menu_icon)
	public ImageView menuIcon;

	private String label;

	private String assetName;

	public OverlayMenuItem(Context context, String label, Drawable icon, String assetName) {
		super(context);
		this.label = label;
		this.assetName = assetName;
		View layout = LayoutInflater.from(context).inflate(R.layout.overlay_menu_item, this, true);
		ButterKnife.bind(this, layout);
		changeIcon(label, icon);
	}

	/**
	 * With an icon only the image is set and the text view keeps its layout text; without one only
	 * the text is set. The stored label is not changed here.
	 */
	public void changeIcon(String label, Drawable icon) {
		if (icon != null) {
			menuIcon.setImageDrawable(icon);
		} else {
			menuLabel.setText(label);
		}
	}

	public String getLabel() {
		return label;
	}

	public String getAssetName() {
		return assetName;
	}
}
