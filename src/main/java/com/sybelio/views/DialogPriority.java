package com.sybelio.views;

/**
 * Dialog与Toast的几种优先级别。优先级别可进行比较。
 * 
 * @see #isLowerThan(DialogPriority)
 */
public enum DialogPriority {
	/**
	 * A smaller number means a higher priority, so HIGHEST is 0.
	 */
	HIGHEST(0), MEDIUM(1), LOW(2);

	private final int mPriority;

	/**
	 * Determine if this DialogPriority hold lower priority then the specified
	 * priority.
	 * 
	 * @param other
	 *            another DialogPriority against with this one
	 * @return returns <code>TRUE</code> is this priority is lower then the
	 *         given one.
	 */
	public boolean isLowerThan(DialogPriority other) {
		// Equal levels are not lower. MEDIUM.isLowerThan(HIGHEST) is true because 1 > 0.
		return this.mPriority > other.getPriority();
	}

	private int getPriority() {
		return mPriority;
	}

	DialogPriority(int priority) {
		this.mPriority = priority;
	}
}
