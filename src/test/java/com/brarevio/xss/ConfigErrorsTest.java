/*
 * Points XSSConfigHandler at four faulty configs in turn and checks that each initialize throws
 * XSSConfigLoadingException wrapping a cause of the expected type.
 */
package com.brarevio.xss;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brarevio.xss.config.handlers.XSSConfigHandler;
import com.brarevio.xss.exceptions.XSSConfigLoadingException;

import java.util.regex.PatternSyntaxException;

import org.junit.Test;

/**
 * Each fault in a config makes loading fail with XSSConfigLoadingException.
 */
public class ConfigErrorsTest {

	@Test
	public void loadingFailsOnEachFault() {
		// A missing file is expected to surface as an IllegalArgumentException cause.
		assertLoadingFails("errors/missing.xml", IllegalArgumentException.class);
		assertLoadingFails("errors/no-prefix.xml", XSSConfigLoadingException.class);
		assertLoadingFails("errors/not-a-constant.xml", XSSConfigLoadingException.class);
		assertLoadingFails("errors/bad-regex.xml", PatternSyntaxException.class);
	}

	private void assertLoadingFails(String config, Class<?> cause) {
		XSSConfigHandler handler = XSSConfigHandler.getInstance();
		// The config file is set on the handler before initialize, which loads it.
		handler.setConfigFile(config);
		XSSConfigLoadingException e = assertThrows(config, XSSConfigLoadingException.class,
				handler::initialize);
		// The message names the config and the actual cause, so a failure shows which file broke.
		assertTrue(config + ": " + e.getCause(), cause.isInstance(e.getCause()));
	}
}
