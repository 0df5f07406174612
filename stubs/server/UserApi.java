/*
 * Part of the stand-in backend (see StubServer): logging in and the user's own account.
 */
package server;

import java.util.Map;

class UserApi {

	private final Data data;

	UserApi(StubServer server) {
		data = server.data;
		server.register("/checkLogin.do", this::checkLogin);
	}

	private Object checkLogin(StubServer.Request request) {
		for (Data.User user : data.users) {
			if (user.loginid.equals(request.get("userName")) && user.password.equals(request.get("userPassword"))) {
				Map<String, Object> answer = StubServer.answer(1, "登录成功");
				answer.put("userid", user.userid);
				answer.put("usertypeid", user.usertypeid);
				answer.put("photo", user.photo);
				answer.put("msgBean", user.msgBean);
				answer.put("username", user.username);
				answer.put("fangtecoin", money(user.fangtecoin));
				answer.put("doPro", user.doPro);
				return answer;
			}
		}
		return StubServer.answer(0, "用户名或密码错误");
	}

	static String money(double amount) {
		return String.format("%.2f", amount);
	}
}
