/*
 * Tests that WVURLInterceptManager's static rule set URL-decodes each rule's rawUrl in place
 * unless the rule opts out. It also checks that clearRules empties both the rule set and the
 * compiled pattern cache.
 */
package android.taobao.windvane.urlintercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WVURLInterceptManagerTest {

	/**
	 * Builds a bare rule carrying only the URL and the decode flag, the two fields setRuleSet
	 * reads here.
	 */
	private static WVURLInterceptModels.WVURLConfig rule(String rawUrl, boolean decode) {
		WVURLInterceptModels.WVURLConfig c = new WVURLInterceptModels.WVURLConfig();
		c.rawUrl = rawUrl;
		c.decodeUrl = decode;
		return c;
	}

	@Test
	public void rulesAreUrlDecodedUnlessTheyAskNotToBeAndClearForgetsThem() {
		WVURLInterceptModels.WVURLConfig decoded = rule("http%3A%2F%2Fm.example%2Fitem%3Fid%3D1%26a%3D%E4%B8%AD", true);
		WVURLInterceptModels.WVURLConfig kept = rule("http%3A%2F%2Fm.example%2Fshop", false);
		Set<WVURLInterceptModels.WVURLConfig> rules = new HashSet<WVURLInterceptModels.WVURLConfig>();
		rules.add(decoded);
		rules.add(kept);
		WVURLInterceptManager.setRuleSet(rules);

		// Decoding happens on the same objects passed in, and multi-byte UTF-8 escapes become one
		// character.
		assertEquals("http://m.example/item?id=1&a=中", decoded.rawUrl);
		assertEquals("http%3A%2F%2Fm.example%2Fshop", kept.rawUrl);
		assertEquals(2, WVURLInterceptManager.getRuleSet().size());

		// A pattern is seeded by hand so the next assertions prove clearRules empties the cache as
		// well as the rules.
		WVURLInterceptManager.getPatternCache().put("item", Pattern.compile("m\\.example/item"));
		WVURLInterceptManager.clearRules();
		assertTrue(WVURLInterceptManager.getRuleSet().isEmpty());
		assertTrue(WVURLInterceptManager.getPatternCache().isEmpty());
	}
}
