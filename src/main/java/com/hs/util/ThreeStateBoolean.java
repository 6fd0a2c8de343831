package com.hs.util;

/**
 * A boolean with a third, mixed state: the tick of a tree node whose children disagree.
 */
public enum ThreeStateBoolean
{
	TRUE, FALSE, MIXED;

	/**
	 * Agreement: the common state when both agree, MIXED otherwise.
	 */
	public ThreeStateBoolean and( ThreeStateBoolean other )
	{
		// MIXED absorbs: once any child disagrees, folding the rest cannot bring back TRUE or
		// FALSE.
		return this == other ? this : MIXED;
	}

	/**
	 * A click on FALSE or MIXED ticks, a click on TRUE unticks.
	 */
	public ThreeStateBoolean nextBooleanState()
	{
		return this == TRUE ? FALSE : TRUE;
	}
}
