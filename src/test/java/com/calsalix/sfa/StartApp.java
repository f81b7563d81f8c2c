package com.calsalix.sfa;

import com.calsalix.stub.server.SfaServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the replacement server on 127.0.0.1 and the app from its launcher under Robolectric, and
 * follows the steps of the file given by -Dsteps (README: Start the app). Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { PhotoCamera.class, SdkSandboxAuthority.class, RealTabHost.class, RealTabHost.Spec.class })
public class StartApp {

	@Test
	public void run() throws Exception {
		// -Dsteps is required. Without it Paths.get gets null and throws.
		List<String> steps = Files.readAllLines(Paths.get(System.getProperty("steps")), StandardCharsets.UTF_8);
		// Port 18080 unless -Dport is given.
		SfaServer server = SfaServer.start(Integer.getInteger("port", 18080));
		System.out.println("server on 127.0.0.1:" + server.getPort());
		Driver d = new Driver(server);
		try {
			d.start();
			for (int i = 0; i < steps.size(); i++) {
				String step = steps.get(i).trim();
				// Blank lines and # lines still advance i, so "step N" in a failure is line N of
				// the file.
				if (step.isEmpty() || step.startsWith("#")) {
					continue;
				}
				System.out.println("> " + step);
				try {
					d.step(step);
				} catch (RuntimeException | Error e) {
					// The log is printed before rethrowing, so what the driver saw comes before
					// the failure line.
					System.out.print(d.out);
					System.out.println("step " + (i + 1) + " failed: " + e);
					throw e;
				}
				System.out.print(d.out);
				// Cleared after each step, so each step prints only its own output.
				d.out.setLength(0);
			}
		} finally {
			// The server stops even when a step fails.
			server.stop();
		}
	}
}
