/*
 * Stand-in for the ad server, on loopback. It answers each ad request with the next ad of its
 * inventory in turn, serves the files of the inventory's folder under /files/, and answers every
 * other request as a report: 200, with its path and query printed.
 * Inventory: one ad a line, "image actionType target source linkReportMode agentReportMode"; a
 * target without a scheme is a file of the folder.
 * Run: java stubs/servers/AdServer.java PORT INVENTORY_FILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
	public final List<String> reports = new CopyOnWriteArrayList<>();
	private final List<String[]> ads = new ArrayList<>();
	private final Path folder;
	private final HttpServer server;
	private int served = 0;

	public AdServer(int port, Path inventory) throws IOException {
		folder = inventory.toAbsolutePath().getParent();
		for (String line : Files.readAllLines(inventory)) {
			if (!line.isBlank()) {
				ads.add(line.trim().split("\\s+"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new AdServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("AdServer on http://127.0.0.1:" + args[0]);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		byte[] answer = new byte[0];
		int status = 200;
		if (path.startsWith("/files/")) {
			Path file = folder.resolve(path.substring(7)).normalize();
			if (file.startsWith(folder) && Files.isRegularFile(file)) {
				answer = Files.readAllBytes(file);
			} else {
				status = 404;
			}
		} else if (path.equals("/agent/ad")) {
			String[] ad = ads.get(served++ % ads.size());
			String app = query.replaceAll(".*\\baid=([^&]*).*", "$1");
			String target = ad[2].contains("://") ? ad[2] : base + "/files/" + ad[2];
			answer = ("{\"linkReportMode\":" + ad[4] + ",\"agentReportMode\":" + ad[5] + ",\"ads\":[{\"adId\":\"" + served
				+ "\",\"adInfo\":\"" + ad[0] + " for " + app + "\",\"adSource\":" + ad[3] + ",\"adNetType\":3,\"actionType\":"
				+ ad[1] + ",\"targetUrl\":\"" + target + "\",\"imageBaseUrl\":\"/files/\",\"imageNames\":\"" + ad[0]
				+ "\",\"adLink\":\"" + base + "/ad/link?adi=" + served + "\",\"displayReportUrl\":\"" + base + "/ad/shown?adi="
				+ served + "\",\"clickReportUrl\":\"" + base + "/ad/clicked?adi=" + served + "\"}]}").getBytes(StandardCharsets.UTF_8);
		} else {
			String report = path + "?" + (query == null ? body : query);
			reports.add(report);
			System.out.println("AdServer report " + report);
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
}
