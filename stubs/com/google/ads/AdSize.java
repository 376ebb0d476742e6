package com.google.ads;

/**
 * Stand-in for the old ad SDK's AdSize, which no registry serves: only the banner, 50 dp high.
 */
public class AdSize {
	/**
	 * The real BANNER also has a width of 320 dp; only the 50 dp height is kept here.
	 */
	public static final AdSize BANNER = new AdSize(50);

	private final int height;

	private AdSize(int h) {
		height = h;
	}

	public int getHeight() {
		return height;
	}
}
