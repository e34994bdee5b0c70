/*
 * Checks the account input rules in AnyUtils and the hint lookup in CkHum with fixed inputs, one
 * test per rule.
 */
package com.sylarix.township;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account rules: AnyUtils and the CkHum hints. */
@RunWith(RobolectricTestRunner.class)
public class AnyUtilsTest {
	@Test
	public void passwordCharacters() {
		// Letters, digits and printable punctuation pass, and so does an empty password; a space
		// or a non-ASCII character fails.
		assertEquals(AnyUtils.NO_ERROR, AnyUtils.checkPassWordChar("Az09!\"#$%&`'()*+,-./:;<=>?@[\\]^_{|}~"));
		assertEquals(AnyUtils.NO_ERROR, AnyUtils.checkPassWordChar(""));
		assertEquals(AnyUtils.INVALID_PSWD, AnyUtils.checkPassWordChar("ab c"));
		assertEquals(AnyUtils.INVALID_PSWD, AnyUtils.checkPassWordChar("密码1a"));
	}

	@Test
	public void userNameCharacters() {
		assertEquals(AnyUtils.NO_ERROR, AnyUtils.checkUserNameChar("abc_1"));
		assertEquals(AnyUtils.NO_ERROR, AnyUtils.checkUserNameChar("9Z"));
		// Names may hold letters, digits and underscores but must not end with an underscore; an
		// empty name fails.
		for (String bad : new String[] {"abc_", "123_", "", "ab-1", "名a1"})
			assertEquals(bad, AnyUtils.INVALID_NAME, AnyUtils.checkUserNameChar(bad));
	}

	@Test
	public void phoneNumbers() {
		assertTrue(AnyUtils.isValidPhoneNum("13800138000"));
		// Only 11 digits starting with 1 pass. Null, a leading 2, 10 or 12 digits, a letter or a
		// leading space all fail.
		for (String bad : new String[] {null, "23800138000", "1380013800", "138001380001", "1380013800a", " 3800138000"})
			assertFalse(String.valueOf(bad), AnyUtils.isValidPhoneNum(bad));
	}

	@Test
	public void md5() {
		// Digests are 32 lowercase hex digits; the first two are the standard MD5 values for the
		// empty string and abc.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", AnyUtils.getMd5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AnyUtils.getMd5("abc"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", AnyUtils.getMd5("中文"));
	}

	@Test
	public void hintsByCode() {
		assertEquals("验证码不匹配", CkHum.getHintByCode(-112));
		assertEquals("手机号码格式不正确，请修改", CkHum.getHintByCode("-1110"));
		// Non-numeric or null string codes give an empty hint, while a numeric code with no hint
		// gives null.
		assertEquals("", CkHum.getHintByCode("abc"));
		assertEquals("", CkHum.getHintByCode((String) null));
		assertNull(CkHum.getHintByCode(5));
		assertNull(CkHum.getHintByCode("5"));
	}
}
