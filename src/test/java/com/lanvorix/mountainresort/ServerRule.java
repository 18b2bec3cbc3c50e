/*
 * Gives each test its own copy of the served data. before copies stubs/server/data into a
 * temporary folder and starts the server on port 8765 over that copy; after stops the server and
 * deletes the copy. A test may stop, edit and start the server in between, and its edits land only
 * in the copy.
 */
package com.lanvorix.mountainresort;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import resort.ResortServer;

/**
 * The stub resort server on the port that base_url names, serving a copy of stubs/server/data
 * that a test may change.
 */
public class ServerRule extends ExternalResource {
	private final TemporaryFolder folder = new TemporaryFolder();
	public Path data;
	public ResortServer server;

	@Override
	protected void before() throws Throwable {
		folder.create();
		data = folder.getRoot().toPath();
		Path source = Paths.get("stubs/server/data");
		// Files.walk gives each directory before what it holds, so a folder exists before files
		// are copied into it; the try closes the stream.
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = data.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		start();
	}

	public void start() throws IOException {
		// Keeps the started server so that stop can end it.
		server = new ResortServer(8765, data).start();
	}

	public void stop() {
		// Does nothing when no server runs, so after may follow a stop that a test has already
		// made.
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Replaces text in one of the served data files. */
	public void edit(String file, String from, String to) throws IOException {
		Path p = data.resolve(file);
		// Reads the whole file as UTF-8 and replaces every occurrence, not only the first.
		String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		Files.write(p, s.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected void after() {
		stop();
		folder.delete();
	}
}
