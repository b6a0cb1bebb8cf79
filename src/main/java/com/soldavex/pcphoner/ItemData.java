package com.soldavex.pcphoner;

/**
 * One list row: an image resource, two texts, and a selection flag that always starts false.
 */
public class ItemData {
	private int image;
	private String text;
	private String text2;
	private boolean selected;

	public ItemData(int image, String text, String text2) {
		this.image = image;
		this.text = text;
		this.text2 = text2;
		selected = false;
	}

	public int getImageResource() {
		return this.image;
	}

	public String getText() {
		return this.text;
	}

	public String getText2() {
		return this.text2;
	}

	public boolean getSelected() {
		return this.selected;
	}

	public void setSelected(boolean s) {
		this.selected = s;
	}
}
