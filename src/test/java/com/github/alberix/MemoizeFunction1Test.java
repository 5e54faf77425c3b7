/*
 * Checks that a memoizing one-argument function calls calc once per distinct argument and caches
 * null results too. Five applies over three arguments record exactly three calls, in first-use
 * order.
 */
package com.github.alberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemoizeFunction1Test {

    @Test
    public void calcRunsOncePerArgumentNullResultsIncluded() {
        final List<String> calls = new ArrayList<String>();
        MemoizeFunction1<String> upper = new MemoizeFunction1<String>() {
            @Override
            public String calc(String s) {
                calls.add(s);
                return s.equals("none") ? null : s.toUpperCase();
            }
        };

        assertEquals("A", upper.apply("a"));
        assertNull(upper.apply("none"));
        assertEquals("B", upper.apply("b"));
        assertEquals("A", upper.apply("a"));
        // The null result must be remembered as well, so this second "none" does not call calc
        // again.
        assertNull(upper.apply("none"));
        assertEquals(Arrays.asList("a", "none", "b"), calls);
    }
}
