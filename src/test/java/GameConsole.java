import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Keeps what is printed, where the Unity stand-in delivers the game's messages, for tests to wait on. */
final class GameConsole {
	static final StringBuffer text = new StringBuffer();

	static {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				write(new byte[] {(byte) b}, 0, 1);
			}

			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				text.append(new String(b, off, len, StandardCharsets.UTF_8));
			}
		}, true, StandardCharsets.UTF_8));
	}

	/** Runs the main looper until done holds, for 10 s at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static void awaitMessage(String message) throws InterruptedException {
		await(() -> text.indexOf("UnitySendMessage " + message) >= 0);
	}
}
