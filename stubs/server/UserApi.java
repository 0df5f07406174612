/*
 * Part of the stand-in backend (see StubServer): logging in and the user's own account.
 */
package server;

import java.util.Map;

class UserApi {

	private final StubServer server;

	UserApi(StubServer server) {
		this.server = server;
		server.register("/checkLogin.do", this::checkLogin);
		server.register("/queryProtocol.do", this::queryProtocol);
		server.register("/updateProtocol.do", this::updateProtocol);
	}

	private Object checkLogin(StubServer.Request request) {
		for (Data.User user : server.data.users) {
			if (user.loginid.equals(request.get("userName")) && user.password.equals(request.get("userPassword"))) {
				Map<String, Object> answer = StubServer.answer(1, "登录成功");
				answer.put("userid", user.userid);
				// every entry is read as text: none may be left out, as Gson leaves out nulls
				answer.put("usertypeid", AccountApi.text(user.usertypeid));
				answer.put("photo", AccountApi.text(user.photo));
				answer.put("msgBean", AccountApi.text(user.msgBean));
				answer.put("username", AccountApi.text(user.username));
				answer.put("fangtecoin", money(user.fangtecoin));
				answer.put("doPro", user.doPro);
				return answer;
			}
		}
		return StubServer.answer(0, "用户名或密码错误");
	}

	/** The agreements a distributor is to accept. */
	private Object queryProtocol(StubServer.Request request) {
		if (server.data.user(request.get("userid")) == null) {
			return StubServer.answer(0, "用户不存在");
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("proList", server.data.protocols);
		return answer;
	}

	/** The distributor has accepted them all. */
	private Object updateProtocol(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		user.doPro = 0;
		return StubServer.answer(1, "");
	}

	static String money(double amount) {
		return String.format("%.2f", amount);
	}
}
