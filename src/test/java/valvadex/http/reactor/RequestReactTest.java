/*
 * Checks RequestReact end to end against one loopback server that is bound once to a port the
 * system picks. Each test stores a reader in the shared static field read, sends a request and
 * compares the string the reader builds from the wrapped request, so the tests must run one at a
 * time.
 */
package valvadex.http.reactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import reactor.core.publisher.Mono;
import reactor.netty.DisposableServer;
import reactor.netty.http.client.HttpClient;
import reactor.netty.http.server.HttpServer;
import valvadex.agent.api.trace.Request;

class RequestReactTest {
	static DisposableServer server;
	static Function<Request, String> read;

	@BeforeAll
	static void start() {
		// The handler looks up read on each request, so it applies whichever reader was stored
		// last.
		server = HttpServer.create().host("127.0.0.1").port(0)
				.handle((req, res) -> res.sendString(Mono.just(read.apply(new RequestReact(req))))).bindNow();
	}

	@AfterAll
	static void stop() {
		server.disposeNow();
	}

	static String get(String uri, Function<Request, String> reader) {
		read = reader;
		// Every request sends Content-Type text/plain and X-Trace 7, which headersAndContentType
		// expects back.
		return HttpClient.create().host("127.0.0.1").port(server.port())
				.headers(h -> h.set("Content-Type", "text/plain").set("X-Trace", "7"))
				.get().uri(uri).responseContent().aggregate().asString().block();
	}

	static String names(Enumeration e) {
		// Sorting into a TreeSet makes the result independent of enumeration order, for example
		// [a, b].
		return new TreeSet<Object>(Collections.list(e)).toString();
	}

	@Test
	void methodAndPath() {
		// getRequestURL is expected to give the bare path without the query, the same as
		// getRequestURI.
		assertEquals("GET /orders/7 /orders/7",
				get("/orders/7?a=1", r -> r.getMethod() + " " + r.getRequestURI() + " " + r.getRequestURL()));
	}

	@Test
	void queryStringAndParameters() {
		assertEquals("a=1&b=2 [a, b] 1 2", get("/p?a=1&b=2",
				r -> r.getQueryString() + " " + names(r.getParameterNames()) + " " + r.getParameter("a") + " " + r.getParameter("b")));
	}

	@Test
	void trailingNameWithoutValueIsNotStored() {
		assertEquals("[q] x", get("/p?q=x&debug", r -> names(r.getParameterNames()) + " " + r.getParameter("q")));
	}

	@Test
	void nameWithoutValueOrEqualsInValueKeepsLaterPairs() {
		// flag is skipped, t keeps everything after its first '=' (x=), and the later b is still
		// read.
		assertEquals("[a, b, t] 1 x= 2", get("/p?flag&a=1&t=x=&b=2",
				r -> names(r.getParameterNames()) + " " + r.getParameter("a") + " " + r.getParameter("t") + " " + r.getParameter("b")));
	}

	@Test
	void queryAtStartOfTarget() throws Exception {
		read = r -> r.getQueryString() + " " + r.getParameter("a");
		try (Socket s = new Socket("127.0.0.1", server.port())) {
			// A raw socket sends a target that starts with '?'; the body after the blank line must
			// be "a=1 1".
			s.getOutputStream().write("GET ?a=1 HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n".getBytes());
			assertTrue(new String(s.getInputStream().readAllBytes()).endsWith("\r\n\r\na=1 1"));
		}
	}

	@Test
	void noQueryString() {
		assertEquals("null [] null", get("/p", r -> r.getQueryString() + " " + names(r.getParameterNames()) + " " + r.getParameter("a")));
	}

	@Test
	void headersAndContentType() {
		assertEquals("text/plain 7 true", get("/",
				r -> r.getContentType() + " " + r.getHeader("X-Trace") + " " + names(r.getHeaderNames()).contains("X-Trace")));
	}

	@Test
	void remoteAddress() {
		assertEquals("127.0.0.1", get("/", Request::getRemoteAddr));
	}
}
