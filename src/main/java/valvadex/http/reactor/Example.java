/*
 * Runs a Reactor Netty HTTP server that answers each request with a plain-text report of what
 * RequestReact exposes, one field per line. The port is the first argument, or 8080 when there is
 * none.
 */
package valvadex.http.reactor;

import java.util.Enumeration;
import java.util.function.UnaryOperator;

import reactor.core.publisher.Mono;
import reactor.netty.http.server.HttpServer;

public class Example {
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		// bindNow blocks until the server is bound, and blocking on onDispose keeps main alive
		// until the server stops.
		HttpServer.create().port(port).handle((req, res) -> {
			RequestReact r = new RequestReact(req);
			StringBuilder sb = new StringBuilder();
			sb.append(r.getMethod()).append(' ').append(r.getRequestURI()).append('\n');
			sb.append("URL: ").append(r.getRequestURL()).append('\n');
			sb.append("query: ").append(r.getQueryString()).append('\n');
			append(sb, "parameters", r.getParameterNames(), r::getParameter);
			append(sb, "headers", r.getHeaderNames(), r::getHeader);
			sb.append("content type: ").append(r.getContentType()).append('\n');
			sb.append("remote address: ").append(r.getRemoteAddr()).append('\n');
			return res.sendString(Mono.just(sb.toString()));
		}).bindNow().onDispose().block();
	}

	/**
	 * Writes the title, then one indented "name: value" line per name, looking each value up
	 * through the accessor.
	 */
	static void append(StringBuilder sb, String title, Enumeration names, UnaryOperator<String> value) {
		sb.append(title).append(":\n");
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			sb.append("  ").append(name).append(": ").append(value.apply(name)).append('\n');
		}
	}
}
