/*
 * Wraps each HTTP request so parameter and header reads pass through pattern removal. init stores
 * the attackAction init parameter in a static field, points the shared config handler at the
 * config path when one is given, and loads it. doFilter gives each wrapper that action and the
 * response before passing it down the chain.
 */
package com.brarevio.xss.filters;

import com.brarevio.xss.config.handlers.XSSConfigHandler;
import com.brarevio.xss.request.XSSAttacksPreventionRequestWrapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XSSAttacksPreventionFilter implements Filter {

	/**
	 * Defaults to cleanup, which only strips matches; any other value is used as a dispatch path
	 * that matching requests are forwarded to.
	 */
	private static String action = "cleanup";

	private static String configPath = "config";

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		XSSAttacksPreventionRequestWrapper req = new XSSAttacksPreventionRequestWrapper(
				(HttpServletRequest) request);
		req.setAttackAction(action);
		req.setResponse((HttpServletResponse) response);
		chain.doFilter(req, response);

	}

	public void init(FilterConfig fConfig) throws ServletException {
		String attackAction = fConfig.getInitParameter("attackAction");
		if (attackAction != null) {
			action = attackAction;
		}
		configPath = fConfig.getInitParameter("config");
		XSSConfigHandler configHandler = XSSConfigHandler.getInstance();
		if (configPath != null && !configPath.trim().equals("")) {
			configHandler.setConfigFile(configPath);
		}

		configHandler.initialize();
		
	}
}
