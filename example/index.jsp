<%@ page contentType="text/plain; charset=UTF-8" import="java.util.Arrays, java.util.Collections, java.util.Enumeration, java.util.Map" %><%
	// Prints every parameter and header as the filter returns them.
	Enumeration<String> names = request.getParameterNames();
	while (names.hasMoreElements()) {
		String name = names.nextElement();
		out.println("getParameter(" + name + ") = " + request.getParameter(name));
		out.println("getParameterValues(" + name + ") = " + Arrays.toString(request.getParameterValues(name)));
	}
	for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
		out.println("getParameterMap()[" + entry.getKey() + "] = " + Arrays.toString(entry.getValue()));
	}
	names = request.getHeaderNames();
	while (names.hasMoreElements()) {
		String name = names.nextElement();
		out.println("getHeader(" + name + ") = " + request.getHeader(name));
		out.println("getHeaders(" + name + ") = " + Collections.list(request.getHeaders(name)));
	}
%>
