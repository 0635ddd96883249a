/*
 * Reads an XML configuration through SAX into one shared instance that holds a sorted list of
 * parameter names, a sorted list of header names and a list of compiled regular expressions.
 * initialize must run before the getters return data. During parsing, startElement opens the name
 * lists and clears the text buffer, characters fills the buffer, and endElement turns the buffered
 * text into list entries or patterns. endDocument sorts the name lists so callers can search them
 * with Collections.binarySearch.
 */
package com.brarevio.xss.config.handlers;

import com.brarevio.xss.exceptions.XSSConfigLoadingException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XSSConfigHandler extends DefaultHandler {

	private static XSSConfigHandler configHandler = null;

	/**
	 * Stays null until an xss-parameters element is seen; the request wrapper treats null or empty
	 * as no name restriction.
	 */
	private List<String> parameterList = null;

	private List<String> headerList = null;

	private List<Pattern> patternList = new ArrayList<Pattern>();

	private StringBuilder content = new StringBuilder();

	/**
	 * Holds the flags attribute of the latest xss-pattern start tag, which its end tag reads; it
	 * is null when the attribute is absent.
	 */
	private String flags = null;

	private String configFile = "com/brarevio/xss/config/xss-config.xml";

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public String getConfigFile() {
		return configFile;
	}

	public static XSSConfigHandler getInstance() {
		if (configHandler == null) {
			configHandler = new XSSConfigHandler();
		}
		return configHandler;
	}

	private XSSConfigHandler() {

	}

	public void initialize() {

		InputStream stream = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			stream = createStreamForConfig();
			// A missing resource gives a null stream, which the parser rejects, so that case also
			// surfaces as XSSConfigLoadingException.
			parser.parse(stream, this);
		} catch (Exception e) {
			throw new XSSConfigLoadingException(e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

	}

	private InputStream createStreamForConfig() {
		InputStream stream = null;

		if (configFile == null || configFile.trim().equals("")) {
			throw new IllegalStateException(
					"config file to be parsed is not configured");
		}
		// Without a leading slash, Class.getResourceAsStream resolves the path against this
		// class's package, so the two class-loader lookups below, which resolve from the root, act
		// as fallbacks; null comes back if all three miss.
		stream = this.getClass().getResourceAsStream(configFile);

		if (stream == null) {
			stream = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(configFile);
		}

		if (stream == null) {
			stream = ClassLoader.getSystemResourceAsStream(configFile);
		}
		return stream;

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (qName.equals("xss-parameters")) {
			parameterList = new ArrayList<String>();
		} else if (qName.equals("xss-pattern")) {
			flags = attributes.getValue("flags");
		} else if (qName.equals("xss-headers")) {
			headerList = new ArrayList<String>();
		}
		// Clearing here means each end tag sees only the text since the last start tag, not text
		// from earlier siblings.
		content.delete(0, content.length());

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		content.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equals("parameter")) {
			String parameter = content.toString().trim();
			if (!parameter.equals("")) {
				parameterList.add(parameter);
			}

		} else if (qName.equals("header")) {
			String header = content.toString().trim();
			if (!header.equals("")) {
				headerList.add(header);
			}

		} else if (qName.equals("xss-pattern")) {
			String patternStr = content.toString().trim();
			if (patternStr.equals("")) {
				return;
			}
			// patterns always match case-insensitively; configured flags are added on top
			int finalFlag = Pattern.CASE_INSENSITIVE;

			// Example: flags="Pattern.MULTILINE, Pattern.DOTALL" splits into two entries. Each is
			// trimmed, stripped of its prefix, read as a static int field of Pattern and ORed in,
			// giving CASE_INSENSITIVE | MULTILINE | DOTALL.
			if (flags != null && !flags.trim().equals("")) {

				String flagArr[] = flags.split(",");

				for (int i = 0; i < flagArr.length; i++) {

					flagArr[i] = flagArr[i].trim();
					// An entry without the Pattern. prefix, such as plain DOTALL, ends loading.
					if (!flagArr[i].startsWith("Pattern.")) {
						throw new XSSConfigLoadingException(
								"Invalid Pattern configured under flags attribute");
					} else {
						flagArr[i] = flagArr[i]
								.substring("Pattern.".length());

						try {
							Field field = Pattern.class
									.getDeclaredField(flagArr[i]);
							finalFlag = finalFlag | field.getInt(null);
						} catch (SecurityException e) {
							throw new XSSConfigLoadingException(
									"Invalid Pattern configured under flags attribute");
						} catch (NoSuchFieldException e) {
							throw new XSSConfigLoadingException(
									"Invalid Pattern configured under flags attribute");
						} catch (IllegalArgumentException e) {
							throw new XSSConfigLoadingException(
									"Invalid Pattern configured under flags attribute");
						} catch (IllegalAccessException e) {
							throw new XSSConfigLoadingException(
									"Invalid Pattern configured under flags attribute");
						}

					}

				}

			}

			// An invalid expression throws PatternSyntaxException here, which reaches the caller
			// of initialize as XSSConfigLoadingException.
			Pattern pattern = Pattern.compile(patternStr, finalFlag);
			patternList.add(pattern);

		}

	}

	@Override
	public void endDocument() throws SAXException {
		content.delete(0, content.length());
		// Sorting is required because the request wrapper looks names up with
		// Collections.binarySearch.
		if (parameterList != null) {
			Collections.sort(parameterList);
		}

		if (headerList != null) {
			Collections.sort(headerList);
		}

	}

	public List<Pattern> getPatterns() {
		return patternList;
	}

	public List<String> getParameters() {
		return parameterList;
	}

	public List<String> getHeaders() {
		return headerList;
	}

}
