package com.zallador.mdrmigration.model;

import android.text.TextUtils;

import com.zallador.mdrmigration.interfaces.ISubNavigationEntry;
import com.zallador.mdrmigration.model.navigation.NavigationSubItem;

/**
 * Sub navigation entry of a web content screen: a label and the URL it loads. It equals a
 * navigation sub item with the same non-empty URL, so the sub item list can be searched with it.
 */
public class WebcontentNavigationEntry implements ISubNavigationEntry {

    private String label;
    private final String url;
    private final boolean useIconFont;

    public WebcontentNavigationEntry(String label, String url, boolean useIconFont) {
        this.label = label;
        this.url = url;
        this.useIconFont = useIconFont;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String navigationLabel) {
        this.label = navigationLabel;
    }

    @Override
    public boolean useIconFont() {
        return useIconFont;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NavigationSubItem) {
            // Two empty or null URLs never match a sub item; that case falls through to identity
            // comparison.
            if (!TextUtils.isEmpty(((NavigationSubItem) o).getUrl()) && !TextUtils.isEmpty(getUrl())) {
                return ((NavigationSubItem) o).getUrl().equals(getUrl());
            }
        } else if (o instanceof WebcontentNavigationEntry) {
            // TextUtils.equals treats two null URLs as equal, which agrees with hashCode giving 0
            // for null.
            return TextUtils.equals(((WebcontentNavigationEntry) o).getUrl(), getUrl());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Depends only on the URL, like equals, so changing the label leaves the hash unchanged.
        return url != null ? url.hashCode() : 0;
    }
}
