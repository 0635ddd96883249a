/*
 * Runs the filter with no init-params in front of EchoServlet and checks that matched text is cut
 * out of parameter and header values while unmatched values pass unchanged. startJetty starts one
 * shared server before the tests and stopJetty stops it after them, and each test sends a GET
 * through the local connector and searches the echoed body.
 */
package com.brarevio.xss;

import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The default action, cleanup, with the default config (no config init-param).
 */
public class CleanupTest {

	private static ServletContextHandler jetty;

	@BeforeClass
	public static void startJetty() throws Exception {
		jetty = EchoServlet.jetty();
		jetty.getServer().start();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		jetty.getServer().stop();
	}

	@Test
	public void removesMatchedTextFromParametersAndHeaders() throws Exception {
		// The comment parameter is sent twice, so getParameterValues and getParameterMap must both
		// show each value cleaned, in order.
		String body = EchoServlet.get(jetty,
				new String[] { "comment", "hi<script>alert(1)</script>", "comment", "ok",
						"twoLines", "a<SCRIPT>\nalert(1)\n</script>b", "link", "<a onclick=x>",
						"clean", "plain text" },
				"X-Note: <script src=x>y", "X-Note: z<script>");

		assertTrue(body, body.contains("parameter comment=hi\n"));
		assertTrue(body, body.contains("values comment=[hi, ok]\n"));
		// Mixed-case tags and the text between them are removed across line breaks, leaving only
		// "ab".
		assertTrue(body, body.contains("parameter twoLines=ab\n"));
		// Only the onclick=x attribute is removed, so the tag keeps its space: "<a >".
		assertTrue(body, body.contains("parameter link=<a >\n"));
		assertTrue(body, body.contains("parameter clean=plain text\n"));
		assertTrue(body, body.contains("map comment=[hi, ok]\n"));
		assertTrue(body, body.contains("header X-Note=y\n"));
		assertTrue(body, body.contains("headers X-Note=[y, z]\n"));
	}

	@Test
	public void repeatsPassesWhileARemovalJoinsANewMatch() throws Exception {
		String body = EchoServlet.get(jetty,
				new String[] { "url", "javajavascript:script:alert(1)" });

		// The first pass removes the inner "javascript:", which joins "java" and "script:alert(1)"
		// into a new "javascript:alert(1)"; the second pass leaves "alert(1)".
		assertTrue(body, body.contains("parameter url=alert(1)\n"));
	}
}
