package valvadex.agent;

public class Logger {
	public static void println(String id, String message, Throwable t) {
		System.out.println("[" + id + "] " + message);
		if (t != null)
			t.printStackTrace(System.out);
	}
}
