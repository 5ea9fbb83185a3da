/*
 * Plain data holder pairing a drawable resource ID with a display name, read directly by the grid
 * adapter.
 */
package com.ixtetor;

public class GridViewButtonItem {
	public int nImageSourceID;
	public String strName;
	
	public GridViewButtonItem() {
	}
	
	public GridViewButtonItem(int nImageSourceID, String strName) {
		super();
		this.nImageSourceID = nImageSourceID;
		this.strName = strName;
	}
}
