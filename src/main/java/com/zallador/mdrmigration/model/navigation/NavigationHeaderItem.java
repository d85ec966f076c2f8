/*
 * Holds one header row of the navigation list together with its nested sub-items, and filters
 * those sub-items by each one's hide value for two different views. The main-nav filter keeps
 * sub-items whose hide is empty or "subnav", while the sub-nav filter keeps those whose hide is
 * empty or "mainnav". The two has-methods run the matching filter and report whether anything
 * survived.
 */
package com.zallador.mdrmigration.model.navigation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Header of the list view containing nested items (e.g. services)
 */
public class NavigationHeaderItem {

	private String assetName;
	private String segue;
	private String title;
	private final String url;
	private String titleAlt;
	private List<NavigationSubItem> subItems;
	/**
	 * The -1 default is always overwritten, because the sole constructor assigns id.
	 */
	private int id = -1;

	public NavigationHeaderItem(String asset, String segue, String title, String titleAlt, String url,
		List<NavigationSubItem> subItems, int id) {
		this.assetName = asset;
		this.segue = segue;
		this.title = title;
		this.titleAlt = titleAlt;
		this.url = url;
		this.subItems = subItems;
		this.id = id;
	}

	public String getAssetName() {
		return assetName;
	}

	public String getSegue() {
		return segue;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public List<NavigationSubItem> getSubItems() {
		return subItems;
	}

	/**
	 * Builds a fresh list on each call, in original order. For example, hides of "", "subnav" and
	 * "mainnav" yield the first two items. A null subItems list makes the loop throw
	 * NullPointerException.
	 */
	public List<NavigationSubItem> getVisibleMainNavSubItems() {
		List<NavigationSubItem> visibleSubItems = new ArrayList<NavigationSubItem>();
		for (NavigationSubItem subItem : subItems) {
			if (TextUtils.isEmpty(subItem.getHide()) || subItem.getHide().equals("subnav")) {
				visibleSubItems.add(subItem);
			}
		}
		return visibleSubItems;
	}

	/**
	 * Mirror of the main-nav filter: an item hidden as "subnav" is dropped here.
	 */
	public List<NavigationSubItem> getVisibleSubNavSubItems() {
		List<NavigationSubItem> visibleSubItems = new ArrayList<NavigationSubItem>();
		for (NavigationSubItem subItem : subItems) {
			if (TextUtils.isEmpty(subItem.getHide()) || subItem.getHide().equals("mainnav")) {
				visibleSubItems.add(subItem);
			}
		}
		return visibleSubItems;
	}

	public boolean hasVisibleMainNavSubItems() {
		List<NavigationSubItem> visibleMainNavSubItems = getVisibleMainNavSubItems();
		// Rebuilds the filtered list on every call, so its cost grows with the number of
		// sub-items.
		return visibleMainNavSubItems != null && !visibleMainNavSubItems.isEmpty();
	}
	
	public boolean hasVisibleSubNavSubItems() {
		List<NavigationSubItem> visibleSubNavSubItems = getVisibleSubNavSubItems();
		return visibleSubNavSubItems != null && !visibleSubNavSubItems.isEmpty();
	}
	
	public int getId() {
		return id;
	}

	public String getTitleAlt() {
		return titleAlt;
	}
}
