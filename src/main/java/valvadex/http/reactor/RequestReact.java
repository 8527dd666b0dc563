/*
 * Adapts a Reactor Netty server request to the agent's Request interface so trace code can read
 * its headers, query parameters, path, method and remote address. The constructor splits the query
 * string off the raw URI and parses it once into a name-to-value map. Parameter getters read that
 * map, and the other getters read the wrapped request. Attributes are unsupported, and the setters
 * do nothing.
 */
package valvadex.http.reactor;

import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import reactor.netty.http.server.HttpServerRequest;

import valvadex.agent.Logger;
import valvadex.agent.api.trace.Request;
import valvadex.agent.api.util.EmptyEnumeration;
import valvadex.agent.api.util.IteratorEnumeration;

public class RequestReact implements Request {
	HttpServerRequest req;
	String queryString;
	Map<String, String> params;
	/**
	 * Shared by all instances and decremented on each parse failure, so only the first ten
	 * failures are logged.
	 */
	static int cnt=10;

	public RequestReact(HttpServerRequest req) {
		this.req = req;
		final String uri = this.req.uri();

		// The first '?' splits the URI: "/a?x=1" gives queryString "x=1". With no '?', both
		// queryString and params stay null.
		int i = uri.indexOf("?");
		queryString = null;
		if (i >= 0) {
			queryString = uri.substring(i + 1);
		}
		
		try {
			// params is still null here, so this parses whenever a query string exists.
			if (queryString != null && (params == null || params.size() == 0)) {
				Map<String, String> param = new HashMap<String, String>();
				char[] queryChars = queryString.toCharArray();
				StringBuilder sb = new StringBuilder();
				// '=' closes a key and '&' closes its value
				boolean isKey = true;
				String key = null;
				String value = null;
				// Trace for "a=1&b&c=x=y": a maps to 1, b is dropped, and c maps to "x=y". A
				// repeated name keeps its last value, and text is not percent-decoded.
				for (int x = 0; x < queryChars.length; x++) {
					switch (queryChars[x]) {
					case '&':
					case '=':
						if (isKey && queryChars[x] == '&') {
							// A name with no '=' has no value: drop it and read the next name
							sb = new StringBuilder();
							break;
						}
						if (!isKey && queryChars[x] == '=') {
							// '=' inside a value belongs to the value
							sb.append(queryChars[x]);
							break;
						}
						if (isKey) {
							key = sb.toString();
							sb = new StringBuilder();
						} else {
							value = sb.toString();
							sb = new StringBuilder();
							param.put(key, value);
						}
						isKey = !isKey;
						break;
					default:
						sb.append(queryChars[x]);
					}

				}

				// Text after the last separator becomes the value of the pending key. With no
				// key pending (no separator at all, or a name after '&'), nothing is stored.
				if (sb.toString() != null) {
					value = sb.toString();
					if (!isKey && value != null) {
						param.put(key, value);
					}
				}

				// params is assigned only if parsing finishes, so after an exception it stays null
				// and no parameters are reported.
				this.params = param;
			}

		} catch (Throwable e) {
			if(cnt-->0)
				Logger.println("Spring Boot 3", "queryString parsing error", e);
		}
	}

	@Override
	public Enumeration getHeaderNames() {
		Set<String> set = req.requestHeaders().names();
		return new IteratorEnumeration(set.iterator());
	}

	@Override
	public Enumeration getParameterNames() {
		if (params == null) {
			return new EmptyEnumeration();
		}
		return new IteratorEnumeration(params.keySet().iterator());
	}

	@Override
	public String getHeader(String key) {
		return req.requestHeaders().get(key);
	}

	@Override
	public String getParameter(String key) {
		if (params != null)
			return params.get(key);
		return null;
	}

	@Override
	public String getRequestURI() {
		try {
			// The prefix adds '/' to the result of path(); if path() throws, the value is rebuilt
			// from the raw URI.
			return "/" + req.path();
		} catch (Throwable t) {
			return safePath();
		}
	}

	@Override
	public StringBuffer getRequestURL() {
		try {
			// Holds only the path, with no scheme or host.
			return new StringBuffer("/" + req.path());
		} catch (Throwable t) {
			return new StringBuffer(safePath());
		}
	}
	// Path from the raw URI without the query string, always starting with '/'
	private String safePath() {
	    String uri = req.uri();
	    // For example, "abc?x" gives "/abc", and "" or "?x" gives "/".
	    if (uri == null) return "/";
	    int q = uri.indexOf('?');
	    if (q >= 0) uri = uri.substring(0, q);
	    if (uri.isEmpty()) return "/";
	    return uri.charAt(0) == '/' ? uri : "/" + uri;
	}
	@Override
	public String getMethod() {
		return req.method().name();
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	@Override
	public void setCharacterEncoding(String encoding) {
	}


	@Override
	public boolean isSupportAttr() {
		return false;
	}

	@Override
	public Object getAttribute(String name) {
		return null;
	}

	@Override
	public void setAttribute(String name, Object value) {
	}

	@Override
	public String getContentType() {
		return getHeader("Content-Type");
	}

	@Override
	public String getRemoteAddr() {
		InetSocketAddress isa = req.remoteAddress();
		return isa == null ? "0.0.0.0" : isa.getAddress().getHostAddress();
	}

}
