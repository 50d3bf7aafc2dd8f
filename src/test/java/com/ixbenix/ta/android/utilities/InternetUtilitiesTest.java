/*
 * Runs InternetUtilities.ensureFileDownloaded and Utilities.getTransitDirectionsDecoded against an
 * HttpServer on a free loopback port. Its one handler records every request path, answers only the
 * beep file and the directions lookup, and sends 404 for anything else. Each test gets a new
 * server and an empty record, and the app's base and maps URLs are pointed at that server before
 * the test runs.
 */
package com.ixbenix.ta.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.json.ResponseRouteSelection;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.setup.TAContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The server's files and the maps lookups, answered by a small server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class InternetUtilitiesTest {

	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().toString();
			requests.add(path);
			byte[] body = path.startsWith("/mp3/beep.mp3") ? "ID3 beep".getBytes()
					: path.startsWith("/maps/api/directions/json") ? ("{\"status\":\"OK\",\"routes\":[{\"legs\":[{"
							+ "\"duration\":{\"value\":1500},\"distance\":{\"value\":12000},\"steps\":[{"
							+ "\"travel_mode\":\"TRANSIT\",\"html_instructions\":\"<b>Bus</b> 8 towards Downtown\","
							+ "\"distance\":{\"value\":12000},\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}]}]}").getBytes()
					: null;
			// A length of -1 tells HttpServer there is no body, so the 404 is sent empty.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Files are fetched under _Url and maps lookups under MapsApiUrl, so both must be set
		// before any utility runs.
		TAConfigurations.setString("_Url", url);
		TAConfigurations.setString("MapsApiUrl", url + "maps/api/");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void aFileIsFetchedOnceAndAMissingOneLeavesNothing() throws Exception {
		InternetUtilities.ensureFileDownloaded("beep.mp3", InternetUtilities.FILE_TYPE.MP3);
		InternetUtilities.ensureFileDownloaded("beep.mp3", InternetUtilities.FILE_TYPE.MP3);
		InternetUtilities.ensureFileDownloaded("none.png", InternetUtilities.FILE_TYPE.PNG);

		File filesDir = TAContext.getAppContext().getFilesDir();
		assertEquals("ID3 beep", new String(Files.readAllBytes(new File(filesDir, "beep.mp3").toPath())));
		assertFalse(new File(filesDir, "none.png").exists());
		// Three calls make two requests: the test expects the beep file to be fetched only once,
		// so the other request is the missing PNG's 404.
		assertEquals(2, requests.size());
		// The MP3 file type puts the request under the mp3/ directory.
		assertEquals("/mp3/beep.mp3", requests.get(0));
	}

	@Test
	public void transitDirectionsAreDecodedIntoARoute() {
		ResponseRouteSelection selection = Utilities.getTransitDirectionsDecoded(new LatLng(38.5, -120.2), new LatLng(43.252, -126.453));

		assertEquals("", selection.getErrorCode());
		Routes route = selection.getRoutes().get(0);
		// A duration of 1500 s is 25 minutes.
		assertEquals(25, route.getTravelTimeMins());
		// The <b> tags of html_instructions are stripped.
		assertEquals("Bus 8 towards Downtown", route.getLegsInstructions().get(0));
		// 12000 m become 12.0 km.
		assertEquals(12.0, route.getLegsLengthsKM().get(0), 0);
		assertEquals(3, route.getPolylines().get(0).getPoints().length);
		assertEquals(40.7, route.getPolylines().get(0).getPoints()[1].getLat(), 1e-9);
		assertEquals(-126.453, route.getPolylines().get(0).getPoints()[2].getLog(), 1e-9);
	}
}
