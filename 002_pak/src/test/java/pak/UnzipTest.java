/*
 * Tests pak.unzip end to end by building a temporary app folder, writing SmaliViewer.zip into it
 * and running pak.unzip as a separate JVM in its bin folder. The checks cover jars landing flat in
 * libs, old jars there being removed while folders stay, the zip being deleted, and the viewer
 * starting. A second test checks that an entry naming a parent path is reported and not written.
 */
package pak;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnzipTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The folder name contains a space; returns tmp/my app, the parent of bin.
	 */
	private File app() {
		File bin = new File(tmp.getRoot(), "my app/bin");
		bin.mkdirs();
		return bin.getParentFile();
	}

	// Writes app/SmaliViewer.zip with the given names and contents, in that order.
	private File zip(File app, Object... entries) throws IOException {
		File zip = new File(app, "SmaliViewer.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Entries alternate names and byte arrays, so an odd count throws on entries[i + 1].
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				out.write((byte[]) entries[i + 1]);
			}
		}
		return zip;
	}

	// Runs pak.unzip as its own process in app/bin; returns its exit code and output.
	private String run(File app) throws Exception {
		// The classpath is the folder or jar holding the compiled unzip class.
		String cp = new File(unzip.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, "pak.unzip")
				.directory(new File(app, "bin")).redirectErrorStream(true).start();
		// The \A delimiter makes next() read all output as one token, blocking until the child
		// closes its output.
		String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
		return p.waitFor() + "\n" + out;
	}

	@Test
	public void updatesLibsAndStartsViewer() throws Exception {
		File app = app();
		File libs = new File(app, "libs");
		new File(libs, "sub").mkdirs();
		Files.write(new File(libs, "sub/old.jar").toPath(), new byte[] {1});
		Files.write(new File(libs, "stale.jar").toPath(), new byte[] {1});
		byte[] viewer = Files.readAllBytes(new File("../stubs/target/SmaliViewer.jar").toPath());
		byte[] a = {7, 8, 9};
		File zip = zip(app, "SmaliViewer.jar", viewer, "x/y/a.jar", a);

		String out = run(app);
		assertTrue(out, out.startsWith("0\n"));
		assertArrayEquals(viewer, Files.readAllBytes(new File(libs, "SmaliViewer.jar").toPath()));
		assertArrayEquals(a, Files.readAllBytes(new File(libs, "a.jar").toPath()));
		assertFalse(new File(libs, "stale.jar").exists());
		assertFalse(new File(libs, "sub/old.jar").exists());
		assertTrue(new File(libs, "sub").isDirectory());
		assertFalse(zip.exists());
		File log = new File(app, "bin/viewer.log");
		String line = "";
		// The viewer may start after unzip exits, so this polls every 100 ms, up to 200 times
		// (about 20 seconds), until a full line is logged.
		for (int i = 0; i < 200 && !line.endsWith("\n"); i++) {
			Thread.sleep(100);
			line = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
		}
		assertEquals("started -xmx1024m\n", line);
	}

	@Test
	public void refusesEntryOutsideTarget() throws Exception {
		File app = app();
		File zip = zip(app, "../evil", new byte[0]);

		String out = run(app);
		// Exit code 0 is expected even though the entry is refused.
		assertTrue(out, out.startsWith("0\n"));
		assertTrue(out, out.contains("outside of the target dir"));
		// Only my app remains under the root, so nothing was written at ../evil.
		assertArrayEquals(new String[] {"my app"}, tmp.getRoot().list());
		assertFalse(zip.exists());
	}
}
