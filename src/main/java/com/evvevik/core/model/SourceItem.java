package com.evvevik.core.model;

import java.util.ArrayList;

/**
 * One news source, as read from a SOURCE element of the news source reply: id, names per
 * language and its groups.
 */
public class SourceItem {

	private int id = -1;
	private String desp = null;
	private String chiDesp = null;
	private String cnDesp = null;
	private String jpDesp = null;
	private ArrayList<GroupItem> groups = null;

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

	public ArrayList<GroupItem> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<GroupItem> groups) {
		this.groups = groups;
	}
}
