package com.veltevia.ads.util;

import android.graphics.Point;

import com.veltevia.ads.enums.AspectRatio;
import com.veltevia.ads.enums.EngagementFlowType;
import com.veltevia.ads.managers.VelteViaImpl;

public class ResolutionHelper
{
	/**
	 * The ratio nearest to the screen's long side over its short side: 3:2 (1.5) or 4:3 (1.33).
	 * The flow type picks which assets the ratio selects; the ratio itself is the screen's.
	 */
	public static AspectRatio GetBestAspectRatio(EngagementFlowType flowType)
	{
		Point dp = VelteViaImpl.getInstance().getDisplayDP();
		float ratio = (float)Math.max(dp.x, dp.y) / Math.max(1, Math.min(dp.x, dp.y));

		return Math.abs(ratio - 1.5f) <= Math.abs(ratio - 4f / 3f) ? AspectRatio.THREE_TWO : AspectRatio.FOUR_THREE;
	}
}
