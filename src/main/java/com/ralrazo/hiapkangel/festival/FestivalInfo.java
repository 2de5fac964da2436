/*
 * Holds one festival row as loaded from the festival table and answers what the display code asks:
 * whether it follows the lunar calendar, which name to show and whether it applies in a given
 * year. The remaining fields are only written here.
 */
package com.ralrazo.hiapkangel.festival;

import android.text.TextUtils;

public class FestivalInfo {
	private int festivalId;
	private int month;
	private int date;
    private String name;
    private String shortName;
	private String description;
	private String fromWhere;
	private int level;
	private int startYear;
	private int endYear;
	// 是否为农历节日
	private boolean lunar;

	public void setFestivalId(int festivalId) {
		this.festivalId = festivalId;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isLunar() {
		return lunar;
	}

	public void setLunar(boolean lunar) {
		this.lunar = lunar;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 获取显示的名称，如果shortName不为空则显示shortName，否则显示name
	 */
	public String getDisplayName() {
		return TextUtils.isEmpty(shortName) ? name : shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}
	
	public boolean isActiveInYear(int year) {
		// A bound of 0 means no limit on that side; for example, startYear 2000 with endYear 0
		// gives false for 1999 and true for 2030.
		return (startYear == 0 || startYear <= year) && (endYear == 0 || endYear >= year);
	}
}
