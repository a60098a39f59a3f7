/*
 * Five ad event kinds: NONE, REQEUST, IMPRESSION, CLICK and IMPRESSION_FAIL.
 */
package com.igaworks.displayad.ending;

enum AdEventType {
	NONE, REQEUST,IMPRESSION,CLICK,IMPRESSION_FAIL
}
