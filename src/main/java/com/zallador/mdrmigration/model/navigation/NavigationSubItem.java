/*
 * Immutable sub-entry of a navigation header, holding a title, alternate title, URL, segue, id and
 * hide marker. The hide marker decides which of the header's two filtered views include it, and
 * equality is based on the URL.
 */
package com.zallador.mdrmigration.model.navigation;

import android.text.TextUtils;

import com.zallador.mdrmigration.model.WebcontentNavigationEntry;

/**
 * Item in a list view nested under an {@link NavigationHeaderItem}
 */
public class NavigationSubItem {

    private final String title;
    private final String url;
    private final String segue;
    private final int id;
    private final String hide;
    private final String titleAlt;

    public NavigationSubItem(String title, String titleAlt, String url, String segue, int id, String hide) {
        this.title = title;
        this.titleAlt = titleAlt;
        this.url = url;
        this.segue = segue;
        this.id = id;
        this.hide = hide;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSegue() {
        return segue;
    }

    public int getId() {
        return id;
    }

    public String getHide() {
        return hide;
    }

    /**
     * If both URLs are non-empty, the result is an exact string comparison. For example, "a/b"
     * against "a/b" gives true and against "a/c" gives false. This also works against a
     * WebcontentNavigationEntry. If either URL is null or empty, or o is any other type, the
     * result falls back to identity through Object.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof NavigationSubItem) {
            if (!TextUtils.isEmpty(((NavigationSubItem) o).getUrl()) && !TextUtils.isEmpty(getUrl())) {
                return ((NavigationSubItem) o).getUrl().equals(getUrl());
            }
        } else if (o instanceof WebcontentNavigationEntry) {
            if (!TextUtils.isEmpty(((WebcontentNavigationEntry) o).getUrl()) && !TextUtils.isEmpty(getUrl())) {
                return ((WebcontentNavigationEntry) o).getUrl().equals(getUrl());
            }
        }
        return super.equals(o);
    }

    public String getTitleAlt() {
        return titleAlt;
    }

}
