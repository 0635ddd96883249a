/*
 * Sets attackAction to /refused, where RefusedServlet answers with a fixed body. The tests check
 * that a matching header forwards, that a clean request reaches the echo, and that the echo still
 * runs after a forward with cleaned values. The echo's output is therefore read from
 * EchoServlet.lastEcho.
 */
package com.brarevio.xss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An attackAction other than cleanup: a matching value forwards the request to that path.
 */
public class ForwardTest {

	public static class RefusedServlet extends HttpServlet {

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response)
				throws IOException {
			// A fixed body lets assertEquals tell that the request was forwarded.
			response.getWriter().print("refused");
		}
	}

	private static ServletContextHandler jetty;

	@BeforeClass
	public static void startJetty() throws Exception {
		jetty = EchoServlet.jetty("attackAction", "/refused");
		// The mapping is added before start, so it exists when requests arrive.
		jetty.addServlet(RefusedServlet.class, "/refused");
		jetty.getServer().start();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		jetty.getServer().stop();
	}

	@Test
	public void forwardsOnAMatchAndPassesACleanRequest() throws Exception {
		assertEquals("refused",
				EchoServlet.get(jetty, new String[] { "q", "hello" }, "X-Note: javascript:x"));

		String body = EchoServlet.get(jetty, new String[] { "q", "hello" });
		assertTrue(body, body.contains("parameter q=hello\n"));
	}

	@Test
	public void forwardsOnceAndTheCallerReceivesCleanedValues() throws Exception {
		// the echo reads each value twice; the header matches three of the default patterns
		String attack = "<script>alert(1)</script>";
		// Reset so the wait below sees this request's echo, not one left from another test.
		EchoServlet.lastEcho = null;

		assertEquals("refused", EchoServlet.get(jetty,
				new String[] { "a", "x" + attack, "b", "javascript:y" }, "X-Note: " + attack));
		// Waits up to 50 × 100 ms = 5 s, since lastEcho is written only after the forwarded
		// response has been sent.
		for (int i = 0; i < 50 && EchoServlet.lastEcho == null; i++) {
			Thread.sleep(100);
		}
		// String.valueOf turns a null into "null", so a timeout still gives a readable message.
		String echo = String.valueOf(EchoServlet.lastEcho);
		assertTrue(echo, echo.contains("parameter a=x\n"));
		assertTrue(echo, echo.contains("map b=[y]\n"));
		// The header value is entirely the attack, so cleaning leaves an empty string.
		assertTrue(echo, echo.contains("header X-Note=\n"));
	}
}
