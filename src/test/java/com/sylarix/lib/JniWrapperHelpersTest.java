/*
 * Checks the text getExceptionDesription builds. It gives class and message, then each stack frame
 * followed by "->", then "caused by : " and the cause described the same way. Null gives "null",
 * and a throwable with no message leaves only the class before " : ".
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The description of a Java exception handed to the engine, causes included. */
@RunWith(RobolectricTestRunner.class)
public class JniWrapperHelpersTest {
	@Test
	public void describesTheWholeCauseChain() {
		IllegalStateException inner = new IllegalStateException("inner");
		inner.setStackTrace(new StackTraceElement[]{new StackTraceElement("C", "m", "C.java", 3)});
		RuntimeException outer = new RuntimeException("outer", inner);
		outer.setStackTrace(new StackTraceElement[]{new StackTraceElement("A", "f", "A.java", 1),
				new StackTraceElement("B", "g", "B.java", 2)});
		assertEquals("java.lang.RuntimeException: outer : A.f(A.java:1)->B.g(B.java:2)->"
				+ "caused by : java.lang.IllegalStateException: inner : C.m(C.java:3)->",
				JniWrapperHelpers.getExceptionDesription(outer));
		assertEquals("null", JniWrapperHelpers.getExceptionDesription(null));
		assertTrue(JniWrapperHelpers.getExceptionDesription(new Error()).startsWith("java.lang.Error : "));
	}
}
