/*
 * Part of the stand-in backend (see StubServer): the distributor's account: details, balance, password, email, bank card, phone, feedback.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

class AccountApi {

	private final StubServer server;
	private final Random random = new Random();

	AccountApi(StubServer server) {
		this.server = server;
		server.register("/customerInfo.do", this::customerInfo);
		server.register("/queryFangtecoin.do", this::queryFangtecoin);
		server.register("/alertPwd.do", this::alertPwd);
		server.register("/editEmail.do", this::editEmail);
		server.register("/editBankCard.do", this::editBankCard);
		server.register("/sendMess.do", this::sendMess);
		server.register("/editPhone.do", this::editPhone);
		server.register("/queryUserByTL.do", this::queryUserByTL);
		server.register("/alterPwd.do", this::alterPwd);
		server.register("/insertFeedback.do", this::insertFeedback);
	}

	/** The account's details, every one as text. */
	private Object customerInfo(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("username", text(user.username));
		answer.put("photo", text(user.photo));
		answer.put("loginid", text(user.loginid));
		answer.put("msgBean", text(user.msgBean));
		answer.put("status", text(user.status));
		answer.put("startDATETIME", text(user.startDATETIME));
		answer.put("endDATETIME", text(user.endDATETIME));
		answer.put("idnum", text(user.idnum));
		answer.put("bankname", text(user.bankname));
		answer.put("bankno", text(user.bankno));
		answer.put("phone", text(user.phone));
		answer.put("email", text(user.email));
		answer.put("fangtecoin", UserApi.money(user.fangtecoin));
		return answer;
	}

	private Object queryFangtecoin(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		Map<String, Object> answer = StubServer.answer(1, "");
		answer.put("fangtecoin", UserApi.money(user.fangtecoin));
		return answer;
	}

	/** Changes the password of a logged-in user, who must know the old one. */
	private Object alertPwd(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		if (!user.password.equals(request.get("oldPwd"))) {
			return StubServer.answer(0, "原密码错误");
		}
		if (empty(request.get("newPwd"))) {
			return StubServer.answer(0, "新密码不能为空");
		}
		user.password = request.get("newPwd");
		return StubServer.answer(1, "密码修改成功");
	}

	private Object editEmail(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		if (empty(request.get("email"))) {
			return StubServer.answer(0, "邮箱不能为空");
		}
		user.email = request.get("email");
		return StubServer.answer(1, "邮箱修改成功");
	}

	private Object editBankCard(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		if (empty(request.get("bankno"))) {
			return StubServer.answer(0, "银行账号不能为空");
		}
		user.bankname = request.get("bankname");
		user.bankno = request.get("bankno");
		return StubServer.answer(1, "银行卡修改成功");
	}

	/**
	 * Sends a code of six digits to a phone and keeps it for the user and the phone. The phone comes
	 * as "phone", or as "telephone" wrapped in "metor" and "phone". Flag 1: a user binds this phone,
	 * which no other user may have (result 2); flag 2: a user who lost the password proves it is his
	 * phone.
	 */
	private Object sendMess(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		String phone = request.get("phone");
		String telephone = request.get("telephone");
		if (phone == null && telephone != null && telephone.startsWith("metor") && telephone.endsWith("phone")) {
			phone = telephone.substring("metor".length(), telephone.length() - "phone".length());
		}
		String flag = request.get("flag");
		if (empty(phone)) {
			return StubServer.answer(0, "手机号不能为空");
		}
		if ("1".equals(flag)) {
			for (Data.User other : server.data.users) {
				if (other != user && phone.equals(other.phone)) {
					return StubServer.answer(2, "该手机已经被注册了");
				}
			}
		} else if ("2".equals(flag)) {
			if (!phone.equals(user.phone)) {
				return StubServer.answer(0, "手机号与账号不符");
			}
		} else {
			return StubServer.answer(0, "参数错误");
		}
		forget(user.userid, phone);
		Data.SmsCode code = new Data.SmsCode();
		code.userid = user.userid;
		code.phone = phone;
		code.flag = flag;
		code.codeNum = String.format("%06d", random.nextInt(1000000));
		server.data.smsCodes.add(code);
		Map<String, Object> answer = StubServer.answer(1, "验证码已发送");
		answer.put("codeNum", code.codeNum);
		return answer;
	}

	/** Binds the phone a code was sent to for this user. */
	private Object editPhone(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		String phone = request.get("phone");
		Data.SmsCode code = code(user.userid, phone, "1");
		if (code == null) {
			return StubServer.answer(2, "请先获取验证码");
		}
		forget(user.userid, phone);
		user.phone = phone;
		return StubServer.answer(1, "手机修改成功");
	}

	/** The user a name or a phone belongs to. */
	private Object queryUserByTL(StubServer.Request request) {
		String checkuser = request.get("checkuser");
		for (Data.User user : server.data.users) {
			if (!empty(checkuser) && (checkuser.equals(user.loginid) || checkuser.equals(user.phone))) {
				Map<String, Object> answer = StubServer.answer(1, "");
				answer.put("phone", text(user.phone));
				answer.put("userid", user.userid);
				return answer;
			}
		}
		return StubServer.answer(2, "用户不存在");
	}

	/** Sets a new password for a user who was sent a code to find it. */
	private Object alterPwd(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		Data.SmsCode code = code(user.userid, user.phone, "2");
		if (code == null) {
			return StubServer.answer(0, "请先获取验证码");
		}
		if (empty(request.get("pwdnew"))) {
			return StubServer.answer(0, "新密码不能为空");
		}
		forget(user.userid, user.phone);
		user.password = request.get("pwdnew");
		return StubServer.answer(1, "密码修改成功");
	}

	private Object insertFeedback(StubServer.Request request) {
		Data.User user = server.data.user(request.get("userid"));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		if (empty(request.get("context"))) {
			return StubServer.answer(0, "反馈内容不能为空");
		}
		Data.Feedback feedback = new Data.Feedback();
		feedback.userid = user.userid;
		feedback.content = request.get("context");
		feedback.contact = request.get("contract");
		feedback.address = request.get("address");
		feedback.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		server.data.feedbacks.add(feedback);
		return StubServer.answer(1, "感谢您的反馈");
	}

	/** The code sent to this user and phone for this purpose, or null. */
	private Data.SmsCode code(String userid, String phone, String flag) {
		for (Data.SmsCode code : server.data.smsCodes) {
			if (code.userid.equals(userid) && code.phone.equals(phone) && code.flag.equals(flag)) {
				return code;
			}
		}
		return null;
	}

	private void forget(String userid, String phone) {
		for (Iterator<Data.SmsCode> i = server.data.smsCodes.iterator(); i.hasNext();) {
			Data.SmsCode code = i.next();
			if (code.userid.equals(userid) && code.phone.equals(phone)) {
				i.remove();
			}
		}
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	/** A field as text; none is sent as an empty text. */
	static String text(String value) {
		return value == null ? "" : value;
	}
}
