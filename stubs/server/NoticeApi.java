/*
 * Part of the stand-in backend (see StubServer): the notices of the parks a user sells.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NoticeApi {

	static final int PAGE_SIZE = 10;

	private final StubServer server;

	NoticeApi(StubServer server) {
		this.server = server;
		server.register("/noticenewlist.do", this::noticenewlist);
		server.register("/noticelist.do", this::noticelist);
	}

	/** The user's parks' notices, newest first. */
	private List<Data.Notice> notices(Data.User user) {
		List<Data.Notice> notices = new ArrayList<Data.Notice>();
		for (Data.Notice notice : server.data.notices) {
			if (user.parks.contains(notice.parkid)) {
				notices.add(notice);
			}
		}
		notices.sort(Comparator.comparing((Data.Notice notice) -> notice.inputtime).reversed());
		return notices;
	}

	/** The newest notice of each of the user's parks. */
	private Object noticenewlist(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		Map<String, Data.Notice> newest = new HashMap<String, Data.Notice>();
		List<Data.Notice> nlist = new ArrayList<Data.Notice>();
		for (Data.Notice notice : notices(user)) {
			if (newest.putIfAbsent(notice.parkid, notice) == null) {
				nlist.add(notice);
			}
		}
		return page(nlist);
	}

	/** One page (from 1) of the user's notices. */
	private Object noticelist(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		List<Data.Notice> notices = notices(user);
		int from = Math.min((Integer.parseInt(request.get("page")) - 1) * PAGE_SIZE, notices.size());
		return page(notices.subList(from, Math.min(from + PAGE_SIZE, notices.size())));
	}

	private static Map<String, Object> page(List<Data.Notice> nlist) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("result", "1");
		answer.put("nlist", new ArrayList<Data.Notice>(nlist));
		return answer;
	}
}
