/*
 * Mutable instrument description holding a group id, a kind, and float scale, offset, minimum and
 * maximum; ListRecord and DerivedRecord extend it.
 */
package com.evvevik.marketdata.model;

public class InstrumentRecord {

	private int groupId =  -1;
	private byte kind =  -1;
	/**
	 * NaN defaults compare unequal to everything, themselves included, so test them with
	 * Float.isNaN rather than ==.
	 */
	private float scale =  Float.NaN;
	private float offset =  Float.NaN;
	private float minimum =  Float.NaN;
	private float maximum =  Float.NaN;
	
	public InstrumentRecord() {
		super();
	}

	public void setKind(byte kind) {
		this.kind = kind;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	
	public void setOffset(float offset) {
		this.offset = offset;
	}

	
	public void setMinimum(float minimum) {
		this.minimum = minimum;
	}

	public void setMaximum(float maximum) {
		this.maximum = maximum;
	}
	
	
}
