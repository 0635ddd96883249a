/*
 * Starts the filter with the config init-param naming custom-config.xml and checks that only the
 * parameters and headers that config lists are filtered, and that every flag it gives the patterns
 * applies.
 */
package com.brarevio.xss;

import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A config named by the config init-param, with lists of the parameters and headers to filter.
 */
public class CustomConfigTest {

	/**
	 * Shared by both tests; set once in startJetty.
	 */
	private static ServletContextHandler jetty;

	@BeforeClass
	public static void startJetty() throws Exception {
		jetty = EchoServlet.jetty("config", "custom-config.xml");
		jetty.getServer().start();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		jetty.getServer().stop();
	}

	@Test
	public void filtersOnlyTheListedNames() throws Exception {
		String body = EchoServlet.get(jetty,
				new String[] { "comment", "<B>c", "title", "<b>t", "other", "<b>o", "other", "<b>p" },
				"X-Note: <b>n", "X-Other: <b>m");

		// The uppercase "<B>" is removed as well as the lowercase one.
		assertTrue(body, body.contains("parameter comment=c\n"));
		assertTrue(body, body.contains("parameter title=t\n"));
		// Unlisted names keep their markup, in each of their values.
		assertTrue(body, body.contains("parameter other=<b>o\n"));
		assertTrue(body, body.contains("values other=[<b>o, <b>p]\n"));
		assertTrue(body, body.contains("header X-Note=n\n"));
		assertTrue(body, body.contains("headers X-Note=[n]\n"));
		// X-Other is not listed, so both getHeader and getHeaders return it unchanged.
		assertTrue(body, body.contains("header X-Other=<b>m\n"));
		assertTrue(body, body.contains("headers X-Other=[<b>m]\n"));
	}

	@Test
	public void appliesEveryFlagListed() throws Exception {
		// DOTALL lets the dot match the line break, COMMENTS drops the pattern's spaces
		String body = EchoServlet.get(jetty, new String[] { "title", "start\nend!" });

		// The whole "start\nend" is removed, leaving "!"; without DOTALL the dot could not cross
		// the line break.
		assertTrue(body, body.contains("parameter title=!\n"));
	}
}
