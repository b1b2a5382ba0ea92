package com.veltevia.ads.enums;

/**
* Screen aspect ratios that flow assets are made for
*/
public enum AspectRatio {
	THREE_TWO,
	FOUR_THREE
}
