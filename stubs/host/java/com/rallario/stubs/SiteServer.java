/*
 * Stand-in for the web sites the app reaches: the three music search sites and the files they link
 * to (MusicSites, port 80), and the sites issue handlers add through addContext (port 8080). One
 * com.sun.net.httpserver server per port on 127.0.0.1; stubs/hosts points the sites' host names here.
 */
package com.rallario.stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class SiteServer {
	/**
	 * Each Robolectric sandbox loads this class anew, so the servers are kept where every sandbox
	 * of the JVM finds them.
	 */
	private static final String KEY = SiteServer.class.getName();

	/** Starts the servers on ports 80 and 8080 once in this JVM; later calls do nothing. */
	public static void start() {
		servers();
	}

	/** Starts the servers if needed and serves path on the given port (80 or 8080) with h, replacing an earlier one. */
	public static void addContext(int port, String path, HttpHandler h) {
		HttpServer server = servers().get(port);
		synchronized (server) {
			try {
				server.removeContext(path);
			} catch (IllegalArgumentException notThere) {
			}
			server.createContext(path, h);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, HttpServer> servers() {
		synchronized (System.getProperties()) {
			Map<Integer, HttpServer> servers = (Map<Integer, HttpServer>) System.getProperties().get(KEY);
			if (servers == null) {
				servers = new HashMap<>();
				for (int port : new int[] { 80, 8080 }) {
					servers.put(port, bind(port));
				}
				MusicSites.register(servers.get(80));
				System.getProperties().put(KEY, servers);
			}
			return servers;
		}
	}

	/** Waits while another test JVM on this machine holds the port. */
	private static HttpServer bind(int port) {
		for (int tries = 0;; tries++) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "site-" + port);
					t.setDaemon(true);
					return t;
				}));
				server.start();
				return server;
			} catch (BindException e) {
				if (tries == 300) {
					throw new UncheckedIOException(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException stop) {
					throw new IllegalStateException(stop);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
