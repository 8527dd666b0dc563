/*
 * Prints a bracketed id and message to standard output, followed by the throwable's stack trace.
 */
package valvadex.agent;

public class Logger {
	public static void println(String id, String message, Throwable t) {
		System.out.println("[" + id + "] " + message);
		t.printStackTrace(System.out);
	}
}
