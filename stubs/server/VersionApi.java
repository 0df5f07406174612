/*
 * Part of the stand-in backend (see StubServer): the app version on offer and its download.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class VersionApi {

	private final StubServer server;

	VersionApi(StubServer server) {
		this.server = server;
		server.register("/queryVersion.do", this::queryVersion);
		server.register("/download/app.apk", this::download);
	}

	/** An empty body when the version sent is the server's or newer, else where to get the server's. */
	private Object queryVersion(StubServer.Request request) {
		if (!older(request.get("version"), server.data.version.versionName)) {
			return "";
		}
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("androidURL", server.baseUrl() + "/download/app.apk");
		return answer;
	}

	/** The offered version's package: its size in bytes, filled with its name. */
	private Object download(StubServer.Request request) {
		byte[] name = ("app " + server.data.version.versionName + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] file = new byte[server.data.version.size];
		for (int i = 0; i < file.length; i++) {
			file[i] = name[i % name.length];
		}
		return file;
	}

	/** Whether dotted version a comes before b; no version at all counts as older. */
	static boolean older(String a, String b) {
		if (a == null || a.isEmpty()) {
			return true;
		}
		String[] as = a.split("\\."), bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? Integer.parseInt(as[i]) : 0, y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}
}
