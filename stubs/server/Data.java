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
	}

	public List<User> users = new ArrayList<User>();

	static Data load(String file) throws IOException {
		return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class);
	}

	User user(String userid) {
		for (User user : users) {
			if (user.userid.equals(userid)) {
				return user;
			}
		}
		return null;
	}
}
