/*
 * Contract for a sub-navigation entry whose label can be read and replaced, and which reports
 * whether it uses an icon font.
 */
package com.zallador.mdrmigration.interfaces;

public interface ISubNavigationEntry {
	String getLabel();
	void setLabel(String navigationLabel);
	boolean useIconFont();
}
