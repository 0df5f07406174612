/*
 * Parses a JSON account reply. When its result field parses to 1, every listed field is read,
 * written to the private SharedPreferences file "ftravel" under the same key names, and copied
 * onto the AccountInfo singleton, which is then passed to AccountInfo.setAccountInfo. fangtecoin
 * goes to the Distributor singleton instead of AccountInfo. Any other result, or any
 * JSONException, returns null.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyrotec.bean.AccountInfo;
import com.cyrotec.bean.Distributor;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 解析JSON工具类
 */
public class JSONUtil {

	/**
	 * These strings serve both as JSON field names and as SharedPreferences keys, so changing one
	 * changes both the expected reply and the stored key.
	 */
	static final String PHOTO = "photo";// 头像链接
	static final String EFFCTDATETIME = "endDATETIME";
	static final String REGISTERDATETIME = "startDATETIME";
	static final String BANKCARDNAME = "bankname";
	static final String BANKCARDNUM = "bankno";
	static final String FANGTECOIN = "fangtecoin";

	static final String PHONE = "phone";
	static final String EMAIL = "email";
	static final String LOGINID = "loginid";
	static final String RESULT = "result";
	static final String MESSAGE = "message";
	static final String STATE = "status";
	static final String USERNAME = "username";
	static final String IDCARDNUM = "idnum";
	/**
	 * The level value is read from the JSON key "msgBean".
	 */
	static final String LEVEL = "msgBean";
	static final String TAG = "JSONUtil";
	
	private String[] keys_account = {MESSAGE,USERNAME,PHOTO,LOGINID,LEVEL,STATE,REGISTERDATETIME,EFFCTDATETIME,IDCARDNUM,BANKCARDNAME,BANKCARDNUM,PHONE,EMAIL};
	/**
	 * 利用Android系统提供的JSON文档解析器解析JSON文档,
	 * 结果不为1或解析失败时返回null
	 * 
	 * @param jsonData
	 *            大型Json
	 * @param key
	 *            未使用
	 * @param context
	 *            上下文环境为了方便取到sharedpreferences 存储key值数组
	 */
	public static AccountInfo parseJsonByTokener(String jsonData, String[] key,
			Context context) {
		AccountInfo accountInfo = null;
		try {
			JSONTokener jsonParser = new JSONTokener(jsonData);
			// The top-level value must be an object; anything else (an array, an error page) throws
			// a JSONException, caught below.
			JSONObject msgBean = new JSONObject(jsonParser);
			// The singleton is fetched before the result check. On failure only the local
			// reference is set to null, and this method calls no setter on the singleton.
			accountInfo = AccountInfo.getInstance();
			// getString throws JSONException when a key is absent, so a reply missing result or
			// message returns null.
			String result = msgBean.getString(RESULT);
			Log.e(TAG,"result"+result);
			String msg = msgBean.getString(MESSAGE);
			// A non-numeric result throws NumberFormatException, which the JSONException catch
			// does not handle, so it reaches the caller.
			if (Integer.parseInt(result)==1) {
			 // All thirteen fields are read before anything is written, so a single missing key
			 // aborts before the preferences or the singletons change.
			 String username = msgBean.getString(USERNAME);
			 String photoUrl = msgBean.getString(PHOTO);
			 String loginid = msgBean.getString(LOGINID);
			 String level = msgBean.getString(LEVEL);
			 String state = msgBean.getString(STATE);
			 String registerdatetime = msgBean.getString(REGISTERDATETIME);
			 String effectdatetime = msgBean.getString(EFFCTDATETIME);
			 String idcardnum = msgBean.getString(IDCARDNUM);
			 String bankcardname = msgBean.getString(BANKCARDNAME);
			 String bankcardnum = msgBean.getString(BANKCARDNUM);
			 String phone = msgBean.getString(PHONE);
			 String email = msgBean.getString(EMAIL);
			 String fangtecoin = msgBean.getString(FANGTECOIN);
			 // context must be non-null on this path, since it is used only for a successful
			 // result.
			 SharedPreferences mySharedPreferences = context
						.getSharedPreferences("ftravel",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
					 
				  editor.putString(MESSAGE, msg);
				  editor.putString(USERNAME, username);
				  editor.putString(PHOTO, photoUrl);
				  editor.putString(LOGINID, loginid);
				  editor.putString(LEVEL, level);
				  editor.putString(STATE, state);
				  editor.putString(REGISTERDATETIME, registerdatetime);
				  editor.putString(EFFCTDATETIME, effectdatetime);
				  editor.putString(IDCARDNUM, idcardnum);
				  editor.putString(BANKCARDNAME, bankcardname);
				  editor.putString(BANKCARDNUM, bankcardnum);
				  editor.putString(PHONE, phone);
				  editor.putString(EMAIL, email);
				  editor.putString(FANGTECOIN, fangtecoin);
			      // commit writes all the puts synchronously, in one step.
			      editor.commit();// 最后提交所有的值
				  accountInfo.setMsg(msg);
				  accountInfo.setUsername(username);
				  accountInfo.setPhotoUrl(photoUrl);
				  accountInfo.setLoginid(loginid);
				  accountInfo.setLevel(level);
				  accountInfo.setPhone(phone);
			      accountInfo.setState(state);
				  accountInfo.setRegisterdatetime(registerdatetime);
				  accountInfo.setEffectdatetime(effectdatetime);
				  accountInfo.setIdcardnum(idcardnum);
				  accountInfo.setBankcardname(bankcardname);
				  accountInfo.setBankcardnum(bankcardnum);
				  accountInfo.setEmail(email);
				  accountInfo.setResult(result);
				  // The coin balance is stored on Distributor, not on AccountInfo.
				  Distributor.getInstance().setFangtecoin(fangtecoin);
				  AccountInfo.setAccountInfo(accountInfo);
			} else {
				accountInfo = null;
			}
			} catch (JSONException e) {
				// Malformed or incomplete JSON returns null after the stack trace is logged.
				Log.e(TAG,"ERROR");
				e.printStackTrace();
				accountInfo = null;
			}
		
		return accountInfo;

	}

}
