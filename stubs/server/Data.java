/*
 * Part of the stand-in backend (see StubServer): the data it serves, read from the data file and then
 * changed only in memory.
 */
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Data {

	/** A distributor's account. */
	public static class User {
		public String userid;
		public String loginid;
		public String password;
		public String username;
		/** member type: "A", "B" or "C" */
		public String usertypeid;
		/** member level as shown */
		public String msgBean;
		public String photo;
		public double fangtecoin;
		/** 1 while the user still has agreements to accept */
		public int doPro;
		/** ids of the parks the user sells */
		public List<String> parks = new ArrayList<String>();
	}

	/** A park and the tickets sold for it, as queryParkList.do answers them. */
	public static class Park {
		public String parkID;
		public String parkName;
		public String address;
		public String phone;
		public List<Goods> goodsList = new ArrayList<Goods>();
	}

	public static class Goods {
		public String goodsid;
		public String goodsname;
		public String price;
		public String saleprice;
	}

	public static class Protocol {
		public String protocolNO;
		public String protocolContent;
	}

	/** A notice of a park, as noticelist.do answers it. */
	public static class Notice {
		public String noticeid;
		public String noticetypename;
		public String noticetitle;
		public String noticecontext;
		public String inputtime;
		public String parkid;
		public String parkname;
	}

	/** The app version the server offers, and the size of its download. */
	public static class Version {
		public String versionName;
		public int size;
	}

	public List<User> users = new ArrayList<User>();
	public List<Park> parks = new ArrayList<Park>();
	public List<Protocol> protocols = new ArrayList<Protocol>();
	public List<Notice> notices = new ArrayList<Notice>();
	public Version version;

	static Data load(String file) throws IOException {
		return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class);
	}

	public User user(String userid) {
		for (User user : users) {
			if (user.userid.equals(userid)) {
				return user;
			}
		}
		return null;
	}

	public Park park(String parkID) {
		for (Park park : parks) {
			if (park.parkID.equals(parkID)) {
				return park;
			}
		}
		return null;
	}
}
