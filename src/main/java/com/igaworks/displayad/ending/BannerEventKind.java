/*
 * Banner tracking kinds. sendTrackingEvent sends their ordinals, so their order sets the codes
 * sent.
 */
package com.igaworks.displayad.ending;

enum BannerEventKind {
	NONE,
	REQEUST,
	IMPRESSION,
	CLICK,
	IMPRESSION_FAIL
}
