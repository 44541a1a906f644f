package com.evvevik.core.model;

/**
 * One group of a news source, as read from a GROUP element of the news source reply: id, names
 * per language and whether it shows in each language.
 */
public class GroupItem {

	private int id = -1;
	private String desp = null;
	private String chiDesp = null;
	private String cnDesp = null;
	private String jpDesp = null;
	private boolean showEn = false;
	private boolean showChi = false;
	private boolean showCn = false;
	private boolean showJp = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDesp() {
		return desp;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}

	public String getChiDesp() {
		return chiDesp;
	}

	public void setChiDesp(String chiDesp) {
		this.chiDesp = chiDesp;
	}

	public String getCnDesp() {
		return cnDesp;
	}

	public void setCnDesp(String cnDesp) {
		this.cnDesp = cnDesp;
	}

	public String getJpDesp() {
		return jpDesp;
	}

	public void setJpDesp(String jpDesp) {
		this.jpDesp = jpDesp;
	}

	public boolean isShowEn() {
		return showEn;
	}

	public void setShowEn(boolean showEn) {
		this.showEn = showEn;
	}

	public boolean isShowChi() {
		return showChi;
	}

	public void setShowChi(boolean showChi) {
		this.showChi = showChi;
	}

	public boolean isShowCn() {
		return showCn;
	}

	public void setShowCn(boolean showCn) {
		this.showCn = showCn;
	}

	public boolean isShowJp() {
		return showJp;
	}

	public void setShowJp(boolean showJp) {
		this.showJp = showJp;
	}
}
