/*
 * Unit checks for two small view classes. DialogPriority.isLowerThan is a strict order of LOW,
 * then MEDIUM, then HIGHEST. CustomProgressBar has an animation only while it is visible.
 */
package com.sybelio.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void dialogPriorityOrder() {
		assertTrue(DialogPriority.LOW.isLowerThan(DialogPriority.MEDIUM));
		assertTrue(DialogPriority.MEDIUM.isLowerThan(DialogPriority.HIGHEST));
		assertFalse(DialogPriority.MEDIUM.isLowerThan(DialogPriority.MEDIUM));
		assertFalse(DialogPriority.HIGHEST.isLowerThan(DialogPriority.LOW));
	}

	@Test
	public void progressBarSpinsWhileVisible() {
		CustomProgressBar bar = new CustomProgressBar(RuntimeEnvironment.getApplication());
		bar.setVisibility(View.GONE);
		assertNull(bar.getAnimation());
		bar.setVisibility(View.VISIBLE);
		assertNotNull(bar.getAnimation());
		bar.setVisibility(View.GONE);
		assertNull(bar.getAnimation());
	}
}
