/*
 * Holds BrazeFeedCard's fully qualified class name for package code.
 */
package com.garbenor.migraineapp.braze;

public abstract class CardClassNames {
    static final String cardClassName = BrazeFeedCard.class.getName();
}
