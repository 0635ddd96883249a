/*
 * Strips text that matches the configured patterns from request parameter and header values as
 * they are read. Each getter takes the raw value from the wrapped request and looks the name up by
 * binary search in the sorted list from the shared config handler. A listed name, or a null or
 * empty list, sends the value through applyAction, while an unlisted name gets its value back
 * untouched. setAttackAction and setResponse must be called before any getter reaches a pattern
 * match.
 */
package com.brarevio.xss.request;

import com.brarevio.xss.config.handlers.XSSConfigHandler;
import com.brarevio.xss.exceptions.XSSFilterRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class XSSAttacksPreventionRequestWrapper extends HttpServletRequestWrapper {

	private HttpServletRequest request = null;

	private HttpServletResponse response = null;

	/**
	 * Must be set before any match occurs, since applyAction calls equals on it.
	 */
	private String attackAction = null;

	public XSSAttacksPreventionRequestWrapper(HttpServletRequest request) {
		super(request);
		this.request = request;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public void setAttackAction(String attackAction) {
		this.attackAction = attackAction;
	}

	@Override
	public String[] getParameterValues(String parameter) {
		String[] values = request.getParameterValues(parameter);

		if (values == null) {
			return null;
		}
		List<String> parameterList = XSSConfigHandler.getInstance()
				.getParameters();

		// A negative binarySearch result means the name is absent; a null or empty list filters
		// every parameter.
		if (parameterList != null && !parameterList.isEmpty()) {
			int position = Collections.binarySearch(parameterList, parameter);
			if (position < 0) {
				return values;
			}

		}

		// Filtered values go into a new array of the same length and order.
		String[] finalValues = new String[values.length];

		for (int i = 0; i < values.length; i++) {
			finalValues[i] = applyAction(values[i]);
		}

		return finalValues;
	}

	@Override
	public String getParameter(String parameter) {

		String value = request.getParameter(parameter);
		List<String> parameterList = XSSConfigHandler.getInstance()
				.getParameters();

		if (parameterList != null && !parameterList.isEmpty()) {
			int position = Collections.binarySearch(parameterList, parameter);
			if (position < 0) {
				return value;
			}

		}

		// A missing parameter stays null because applyAction passes null through.
		return applyAction(value);

	}

	@Override
	public String getHeader(String name) {
		String value = request.getHeader(name);

		List<String> headerList = XSSConfigHandler.getInstance().getHeaders();

		if (headerList != null && !headerList.isEmpty()) {
			int position = Collections.binarySearch(headerList, name);
			if (position < 0) {
				return value;
			}

		}

		return applyAction(value);

	}

	@Override
	public Map<String, String[]> getParameterMap() {
		Map<String, String[]> parameterMap = new LinkedHashMap<String, String[]>();
		// Each entry goes through getParameterValues, so map values follow the same name rules,
		// and entries keep the wrapped map's iteration order.
		for (String parameter : request.getParameterMap().keySet()) {
			parameterMap.put(parameter, getParameterValues(parameter));
		}
		return Collections.unmodifiableMap(parameterMap);
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		Enumeration<String> values = request.getHeaders(name);
		List<String> headerList = XSSConfigHandler.getInstance().getHeaders();

		// A null enumeration, or a name missing from a non-empty header list, is returned as is.
		if (values == null || (headerList != null && !headerList.isEmpty()
				&& Collections.binarySearch(headerList, name) < 0)) {
			return values;
		}
		List<String> finalValues = new ArrayList<String>();
		for (String value : Collections.list(values)) {
			finalValues.add(applyAction(value));
		}
		return Collections.enumeration(finalValues);
	}

	/**
	 * Repeats passes over all patterns until one pass changes nothing, so removals that join
	 * fragments into a new match are caught. Example with the pattern <script>: in pass one,
	 * <scr<script>ipt> loses its inner match and becomes <script>. Pass two removes that and
	 * leaves the empty string, and pass three finds nothing and ends the loop.
	 */
	private String applyAction(String value) {
		if (value != null) {

			List<Pattern> patternList = XSSConfigHandler.getInstance()
					.getPatterns();

			boolean changed;
			do {
				changed = false;
				for (Pattern xsspattern : patternList) {
					Matcher matcher = xsspattern.matcher(value);

					if (matcher.find()) {
						// Any action other than "cleanup" forwards on a match, unless the response
						// is already committed, as after an earlier forward. The matched text is
						// removed either way, so the caller never receives it.
						if (!attackAction.equals("cleanup") && !response.isCommitted()) {
							try {
								request.getRequestDispatcher(attackAction).forward(
										request, response);
							} catch (ServletException e) {
								throw new XSSFilterRuntimeException(e);
							} catch (IOException e) {
								throw new XSSFilterRuntimeException(e);
							}

						}
						// replaceAll removes every match of this pattern at once, and later
						// patterns run on the reduced value.
						String replaced = matcher.replaceAll("");
						// A zero-length match changes no text, so it does not force another pass.
						if (!replaced.equals(value)) {
							changed = true;
						}
						value = replaced;

					}
				}
			} while (changed);

		}
		return value;

	}
}
