/*
 * Part of the stand-in backend (see StubServer): the parks, their tickets and their service desks.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ParkApi {

	private final StubServer server;

	ParkApi(StubServer server) {
		this.server = server;
		server.register("/queryParkList.do", this::queryParkList);
		server.register("/queryParkService.do", this::queryParkService);
	}

	/** The parks the user sells, with their tickets. */
	private Object queryParkList(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		List<Data.Park> parks = new ArrayList<Data.Park>();
		for (String parkID : user.parks) {
			parks.add(server.data.park(parkID));
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("parkList", parks);
		return answer;
	}

	/** Every park's address and service phone. */
	private Object queryParkService(StubServer.Request request) {
		List<Map<String, String>> parks = new ArrayList<Map<String, String>>();
		for (Data.Park park : server.data.parks) {
			Map<String, String> service = new HashMap<String, String>();
			service.put("parkID", park.parkID);
			service.put("parkName", park.parkName);
			service.put("address", park.address);
			service.put("phone", park.phone);
			parks.add(service);
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("parkList", parks);
		return answer;
	}
}
