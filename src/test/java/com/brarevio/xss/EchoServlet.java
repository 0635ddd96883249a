package com.brarevio.xss;

import com.brarevio.xss.filters.XSSAttacksPreventionFilter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The application behind the filter in the tests: writes every parameter and header as read
 * through the request it is given. Also starts Jetty with the filter in front of it.
 */
public class EchoServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * What the last request read, kept because a forward replaces the response. It is set after
	 * the forward has already sent that response.
	 */
	public static volatile String lastEcho = null;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String echo = "";
		for (String name : Collections.list(request.getParameterNames())) {
			echo += "parameter " + name + "=" + request.getParameter(name) + "\n";
			echo += "values " + name + "=" + Arrays.toString(request.getParameterValues(name)) + "\n";
		}
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			echo += "map " + entry.getKey() + "=" + Arrays.toString(entry.getValue()) + "\n";
		}
		for (String name : Collections.list(request.getHeaderNames())) {
			echo += "header " + name + "=" + request.getHeader(name) + "\n";
			echo += "headers " + name + "=" + Collections.list(request.getHeaders(name)) + "\n";
		}
		lastEcho = echo;
		response.setContentType("text/plain");
		response.getWriter().print(lastEcho);
	}

	/**
	 * Sets up Jetty, not yet started, with no port but a local connector and the filter, given its
	 * init-params as name, value pairs, on /* in front of this servlet.
	 */
	public static ServletContextHandler jetty(String... initParams) {
		Server server = new Server();
		server.addConnector(new LocalConnector(server));
		ServletContextHandler context = new ServletContextHandler(server, "/");
		FilterHolder holder = context.addFilter(XSSAttacksPreventionFilter.class, "/*",
				EnumSet.of(DispatcherType.REQUEST));
		for (int i = 0; i < initParams.length; i += 2) {
			holder.setInitParameter(initParams[i], initParams[i + 1]);
		}
		context.addServlet(EchoServlet.class, "/*");
		return context;
	}

	/**
	 * Sends a GET with the given query, as name, value pairs URL-encoded, and raw header lines;
	 * returns the response body.
	 */
	public static String get(ServletContextHandler context, String[] query, String... headers)
			throws Exception {
		StringBuilder raw = new StringBuilder("GET /echo?");
		for (int i = 0; i < query.length; i += 2) {
			raw.append(URLEncoder.encode(query[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(query[i + 1], "UTF-8")).append('&');
		}
		raw.append(" HTTP/1.0\r\n");
		for (String header : headers) {
			raw.append(header).append("\r\n");
		}
		raw.append("\r\n");
		String response = context.getServer().getBean(LocalConnector.class)
				.getResponse(raw.toString());
		return response.substring(response.indexOf("\r\n\r\n") + 4);
	}
}
