/*
 * Exercises Launch's download, SHA-1 check, unzip and run steps, and the splash window they close,
 * using real files in the CASSALoader folder under APPDATA. Source archives are built in a
 * temporary folder and fetched through file: URLs. The launch tests run shell scripts, so they
 * need a POSIX sh, and they read each script's out.txt to see the arguments it got.
 */
package com.branolin.cassaloader.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LaunchTest {

	/**
	 * If APPDATA is unset, getenv gives null and File treats the child alone as a path relative to
	 * the working directory.
	 */
	static final File GAMES = new File(System.getenv("APPDATA"), "CASSALoader");

	/** Writes a zip holding one file and returns its SHA-1 */
	static String zip(File zip, String name, String content) throws Exception {
		try(ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))){
			z.putNextEntry(new ZipEntry(name));
			z.write(content.getBytes());
		}
		// The hash covers the whole zip file, not its one entry, which is the value Download is
		// handed to compare.
		return DigestUtils.sha1Hex(Files.readAllBytes(zip.toPath()));
	}

	@Test
	public void downloadKeepsAMatchingFileAndRefetchesAStaleOne(@TempDir Path dir) throws Exception {
		File src = dir.resolve("Dl.zip").toFile();
		String sha = zip(src, "a.txt", "a");
		File zip = new File(GAMES, "Dl.zip");
		zip.delete();
		Launch.Download(src.toURI().toString(), "Dl.zip", sha);//fresh download
		assertEquals(sha, Launch.SHA1Sum(zip));
		// A marker time of 1000 ms: it survives only if the matching file is reused rather than
		// written again.
		zip.setLastModified(1000);
		Launch.Download(src.toURI().toString(), "Dl.zip", sha);//hash matches: reused
		assertEquals(1000, zip.lastModified());
		Files.writeString(zip.toPath(), "stale");
		Launch.Download(src.toURI().toString(), "Dl.zip", sha);//hash differs: downloaded again
		assertEquals(sha, Launch.SHA1Sum(zip));
	}

	@Test
	public void unzipReplacesAnOldCopy(@TempDir Path dir) throws Exception {
		File src = dir.resolve("Old.zip").toFile();
		Launch.Download(src.toURI().toString(), "Old.zip", zip(src, "a.txt", "a"));
		File out = new File(GAMES, "Old");
		out.mkdirs();
		// A file the archive lacks, which must be gone after unzip.
		Files.writeString(new File(out, "stale.txt").toPath(), "stale");
		Launch.unzip(new File(GAMES, "Old.zip"), out.getPath());
		assertFalse(new File(out, "stale.txt").exists());
		assertEquals("a", Files.readString(new File(out, "a.txt").toPath()));
	}

	@Test
	public void launchRunsTheInitFileInTheGameFolderWithTheScreenFilledIn(@TempDir Path dir) throws Exception {
		File src = dir.resolve("Game.zip").toFile();
		String sha = zip(src, "run.sh", "#!/bin/sh\necho \"$@\" > out.txt\n");
		JFrame splash = Splash.Splashable(src.toURI().toString());
		new Launch(src.toURI().toString(), "Game.zip", "run.sh", "%%WIDTH %%HEIGHT %%REFRESHRATE", sha, splash);
		DisplayMode d = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
		// Placeholders must become the default screen's mode, e.g. "1920 1080 60"; the file lands
		// in GAMES/Game, so the script ran with the unzipped folder as its working directory.
		assertEquals(d.getWidth() + " " + d.getHeight() + " " + d.getRefreshRate() + "\n", Files.readString(new File(GAMES, "Game/out.txt").toPath()));
		assertFalse(splash.isDisplayable());
	}

	@Test
	public void runStartsTheInitFileFromAFolderWithASpaceAndKeepsALoudGameRunning(@TempDir Path tmp) throws Exception {
		File dir = tmp.resolve("My Games").toFile();
		dir.mkdirs();
		// One megabyte each to stdout and stderr; if run did not read both streams the child could
		// block on a full pipe, which the 30-second timeout turns into a failure.
		Files.writeString(new File(dir, "run.sh").toPath(), "#!/bin/sh\nhead -c 1000000 /dev/zero\nhead -c 1000000 /dev/zero >&2\necho \"$@\" > out.txt\n");
		JFrame splash = Splash.Splashable(dir.toURI().toString());
		// Expecting "a b" means the leading and doubled spaces in " a  b" must yield no empty
		// arguments.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Launch.run("run.sh", dir.getPath(), " a  b", splash));
		assertEquals("a b\n", Files.readString(new File(dir, "out.txt").toPath()));
	}

	@Test
	public void aFailedDownloadOrStartClosesTheSplash(@TempDir Path dir) throws Exception {
		File old = new File(GAMES, "Missing/old.txt");
		old.getParentFile().mkdirs();
		Files.writeString(old.toPath(), "old");
		JFrame splash = Splash.Splashable(dir.toUri().toString());
		// The source file does not exist and the hash "0" matches nothing, so the download fails.
		new Launch(dir.resolve("Missing.zip").toUri().toString(), "Missing.zip", "run.sh", "", "0", splash);
		assertFalse(splash.isDisplayable());
		assertTrue(old.exists());//the old copy stays
		JFrame splash2 = Splash.Splashable(dir.toUri().toString());
		Launch.run("missing.sh", dir.toString(), "", splash2);
		assertFalse(splash2.isDisplayable());
	}

}
