<%@ page contentType="text/plain; charset=UTF-8" import="java.util.Arrays, java.util.Enumeration" %><%
	// Prints every parameter and header as the filter returns them.
	Enumeration<String> names = request.getParameterNames();
	while (names.hasMoreElements()) {
		String name = names.nextElement();
		out.println("getParameter(" + name + ") = " + request.getParameter(name));
		out.println("getParameterValues(" + name + ") = " + Arrays.toString(request.getParameterValues(name)));
	}
	names = request.getHeaderNames();
	while (names.hasMoreElements()) {
		String name = names.nextElement();
		out.println("getHeader(" + name + ") = " + request.getHeader(name));
	}
%>
