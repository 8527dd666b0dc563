/*
 * Exposes an HTTP request through servlet-style accessors: headers, query parameters, URI, URL,
 * method, query string, content type, remote address and attributes.
 */
package valvadex.agent.api.trace;

import java.util.Enumeration;

public interface Request {
	Enumeration getHeaderNames();

	Enumeration getParameterNames();

	String getHeader(String key);

	String getParameter(String key);

	String getRequestURI();

	StringBuffer getRequestURL();

	String getMethod();

	String getQueryString();

	void setCharacterEncoding(String encoding);

	boolean isSupportAttr();

	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	String getContentType();

	String getRemoteAddr();
}
