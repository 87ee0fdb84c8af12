// Stand-in for the AppDriver ad SDK's net.jalnedor.appdriver.sdk.internal.CrossPromotionParams (not rebuilt).
package net.jalnedor.appdriver.sdk.internal;

public class CrossPromotionParams {
	public String orientation;
	public int crossMediaId;
	/** 1: full screen, 2: popup dialog */
	public int crossPromotionMode;

	public boolean isValid() {
		return ("portrait".equals(orientation) || "landscape".equals(orientation))
				&& crossMediaId > 0
				&& (crossPromotionMode == 1 || crossPromotionMode == 2);
	}
}
