// Stand-in for the ad SDK's banner size: only the size the game asks for.
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
