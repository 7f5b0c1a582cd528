/*
 * Checks that every field of the generated R classes equals the id the runtime resource table
 * gives for the same type and name.
 */
package com.g.lc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

	@Test
	public void everyCompiledResourceHasTheIdRJavaGives() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.g.lc.app");
				// getIdentifier returns 0 for unknown names, so those fields are skipped. The
				// count below guards against the loop matching nothing at all.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					found++;
				}
			}
		}
		assertTrue("resources found: " + found, found > 200);
	}
}
