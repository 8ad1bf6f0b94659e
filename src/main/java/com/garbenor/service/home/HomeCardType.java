/*
 * Names the two kinds of home card: feature and external product.
 */
package com.garbenor.service.home;

public enum HomeCardType {
	FEATURE_CARD,
	EXTERNAL_PRODUCT_CARD
}
