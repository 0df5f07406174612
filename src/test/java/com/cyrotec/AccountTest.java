/*
 * Robolectric tests that drive the account screens through AppDriver against the state in
 * server.data. Each test logs in from the login screen, opens a screen from the Me tab, types into
 * fields, clicks, and then checks toasts, whether screens are finishing, the text shown and the
 * data the server stored. The helpers chain one screen to the next: account opens the account
 * screen, findPassword and enterCode walk the password-recovery and SMS steps, and smsCode reads
 * the code the server recorded. Failure paths are triggered by changing server data, for example
 * by setting users to null.
 */
package com.cyrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotec.activity.AboutUsActivity;
import com.cyrotec.activity.FeedBackActiviy;
import com.cyrotec.activity.FindNewPwdActivity;
import com.cyrotec.activity.FindPwdMainActivity;
import com.cyrotec.activity.FirstActivity;
import com.cyrotec.activity.LoginActivity;
import com.cyrotec.activity.R;
import com.cyrotec.activity.UserActivity;
import com.cyrotec.activity.UserBankCardActivity;
import com.cyrotec.activity.UserEmailActivity;
import com.cyrotec.activity.UserPasswordActivity;
import com.cyrotec.activity.UserPhoneActivity;
import com.cyrotec.activity.UserPhoneSMSActivity;
import com.cyrotec.utils.MyEmailEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.Data;

/**
 * J10 account info, J11 password, J12 email, J13 bank card, J14 phone, J15 finding a password, J16
 * feedback, J17 about.
 */
public class AccountTest extends AppDriver {

	/** Each test is a new run of the app: nobody has logged in yet (the driver keeps the app's statics). */

	/** Logs agent02 in (no agreements to accept) and opens the Me tab. */
	private View meTab() {
		return tab(login(toLogin(), "agent02", "654321"), 3);
	}

	private UserActivity account() {
		click(meTab().findViewById(R.id.my_account_view));
		// The cast fails the test if the click opened a different screen.
		return (UserActivity) next();
	}

	private static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static boolean dialogShowing() {
		// getLatestDialog is null when no dialog was ever shown, and that counts as not showing.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** The code the server sent to this phone, as the SMS brings it. */
	private static String smsCode(String phone) {
		// The first code recorded for the phone is returned, so a second send to the same number
		// would still give the earlier code.
		for (Data.SmsCode code : server.data.smsCodes) {
			if (code.phone.equals(phone)) {
				return code.codeNum;
			}
		}
		throw new AssertionError("no code sent to " + phone);
	}

	/** From the login screen to the phone step of finding the password of this user. */
	private UserPhoneActivity findPassword(LoginActivity login, String user) {
		click(login.findViewById(R.id.forgive_password));
		FindPwdMainActivity find = (FindPwdMainActivity) next();
		// The user name goes into the field named et_write_phone; a later test puts a phone number
		// in the same field.
		type(find, R.id.et_write_phone, user);
		click(find.findViewById(R.id.btn_getSMS));
		return (UserPhoneActivity) next();
	}

	/** Types a phone, asks for its code and types that in on the next screen. */
	private UserPhoneSMSActivity enterCode(UserPhoneActivity phoneScreen, String phone) {
		type(phoneScreen, R.id.et_write_phone, phone);
		click(phoneScreen.findViewById(R.id.btn_getSMS));
		// Asserting the toast before next() makes a failed send stop the test here rather than at
		// the cast.
		assertEquals("验证码已发送至您的手机", toast());
		UserPhoneSMSActivity sms = (UserPhoneSMSActivity) next();
		type(sms, R.id.et_put_identify, smsCode(phone));
		click(sms.findViewById(R.id.btn_submit));
		return sms;
	}

	@Test
	public void accountShowsTheDetailsAndLogsOutWithoutLoggingInAgain() {
		// Set before logging in so the account screen shows it; 88.5 is expected to appear with
		// two decimals as 88.50.
		server.data.user("1002").fangtecoin = 88.5;
		FirstActivity first = login(toLogin(), "agent02", "654321");
		click(tab(first, 3).findViewById(R.id.my_account_view));
		UserActivity account = (UserActivity) next();
		assertEquals("我的账户信息", textOf(account, R.id.tv_city));
		assertEquals("晴川票务", textOf(account, R.id.user_name_flag));
		assertEquals("银牌会员", textOf(account, R.id.user_level_number_tv));
		// The ID number and the phone are expected masked: the ID keeps its first five and last
		// four characters, the phone its first three and last four.
		assertEquals("43010*********2345", textOf(account, R.id.user_idcard_number_tv));
		assertEquals("139****5678", textOf(account, R.id.user_phone_number_tv));
		assertEquals("2025-03-15", textOf(account, R.id.user_regiser_time_number_tv));
		assertEquals("2026-03-14", textOf(account, R.id.user_effect_time_number_tv));
		assertEquals("正常", textOf(account, R.id.user_state_number_tv));
		assertEquals("88.50", textOf(account, R.id.user_purse_money_tv));
		assertEquals("agent02@example.com", textOf(account, R.id.user_email_number_tv));

		click(account.findViewById(R.id.exit));
		// Logging out finishes both the account screen and the tab host, then opens the login
		// screen with the account name filled in.
		assertTrue(account.isFinishing());
		assertTrue(first.isFinishing());
		LoginActivity login = (LoginActivity) next();
		assertEquals("agent02", textOf(login, R.id.et_account));
		// No further intent may follow, because one would mean the login screen had logged in
		// again by itself.
		assertNull("logged in by itself", nextIntent());
	}

	@Test
	public void accountSaysWhenItCannotLoad() {
		View me = meTab();
		// Two failure cases: a user id the server no longer knows expects 加载出错了, and no users at
		// all expects 加载失败.
		server.data.user("1002").userid = "gone";
		click(me.findViewById(R.id.my_account_view));
		next();
		assertEquals("加载出错了", toast());

		server.data.users = null;
		click(me.findViewById(R.id.my_account_view));
		next();
		assertEquals("加载失败", toast());
		// The loading dialog must also be gone after the failure.
		assertFalse(dialogShowing());
	}

	@Test
	public void changesThePassword() {
		UserActivity account = account();
		click(account.findViewById(R.id.user_password_view));
		UserPasswordActivity password = (UserPasswordActivity) next();
		type(password, R.id.oldpasssword, "654321");
		type(password, R.id.newpassword, "qwe789");
		type(password, R.id.newpassword_check, "qwe789");
		click(password.findViewById(R.id.password_sure));
		assertEquals("密码修改成功", toast());
		assertTrue(password.isFinishing());
		assertEquals("qwe789", server.data.user("1002").password);
	}

	@Test
	public void passwordChecksTheFieldsAndTheServerTheOldPassword() {
		click(account().findViewById(R.id.user_password_view));
		UserPasswordActivity password = (UserPasswordActivity) next();
		// The checks run in order: an empty field, a mismatched confirmation, a new password equal
		// to the old one, then the server rejecting a wrong old password.
		type(password, R.id.oldpasssword, "654321");
		click(password.findViewById(R.id.password_sure));
		assertEquals("输入不能为空", toast());

		type(password, R.id.newpassword, "qwe789");
		type(password, R.id.newpassword_check, "qwe78");
		click(password.findViewById(R.id.password_sure));
		assertEquals("两次密码输入不一致", toast());

		type(password, R.id.newpassword, "654321");
		type(password, R.id.newpassword_check, "654321");
		click(password.findViewById(R.id.password_sure));
		assertEquals("你已经使用了改密码", toast());

		type(password, R.id.oldpasssword, "111111");
		type(password, R.id.newpassword, "qwe789");
		type(password, R.id.newpassword_check, "qwe789");
		click(password.findViewById(R.id.password_sure));
		assertEquals("原密码错误", toast());
		// After the rejection, the old-password field is expected to be cleared and the stored
		// password to be unchanged.
		assertEquals("", textOf(password, R.id.oldpasssword));
		assertEquals("654321", server.data.user("1002").password);

		type(password, R.id.oldpasssword, "654321");
		type(password, R.id.newpassword, "qwe789");
		type(password, R.id.newpassword_check, "qwe789");
		// Nulling users after valid input makes the request fail; the screen must stay open with
		// no dialog left showing.
		server.data.users = null;
		click(password.findViewById(R.id.password_sure));
		assertEquals("密码修改失败", toast());
		assertFalse(dialogShowing());
		assertFalse(password.isFinishing());
	}

	@Test
	public void changesTheEmailAndTheAccountScreenShowsIt() {
		UserActivity account = account();
		click(account.findViewById(R.id.user_email_view));
		UserEmailActivity email = (UserEmailActivity) next();
		// The email field is reached through the custom view's public EditText, and it starts out
		// holding the stored address.
		EditText field = ((MyEmailEditText) email.findViewById(R.id.email_edit)).et_searchtext_search;
		assertEquals("agent02@example.com", field.getText().toString());
		field.setText("qingchuan@example.com");
		click(email.findViewById(R.id.save_email));
		assertEquals("邮箱修改成功", toast());
		assertTrue(email.isFinishing());
		assertEquals("qingchuan@example.com", server.data.user("1002").email);
		// The account screen, still open underneath, must show the new address without being
		// reopened.
		assertEquals("qingchuan@example.com", textOf(account, R.id.user_email_number_tv));
	}

	@Test
	public void emailMustBeGivenInItsFormat() {
		click(account().findViewById(R.id.user_email_view));
		UserEmailActivity email = (UserEmailActivity) next();
		EditText field = ((MyEmailEditText) email.findViewById(R.id.email_edit)).et_searchtext_search;
		field.setText("");
		click(email.findViewById(R.id.save_email));
		assertEquals("不能为空", toast());

		field.setText("qingchuan.example.com");
		click(email.findViewById(R.id.save_email));
		assertEquals("邮箱格式不正确", toast());

		field.setText("qingchuan@example.com");
		server.data.users = null;
		click(email.findViewById(R.id.save_email));
		assertEquals("邮箱修改失败", toast());
		assertFalse(dialogShowing());
		assertFalse(email.isFinishing());
	}

	@Test
	public void changesTheBankCard() {
		click(account().findViewById(R.id.user_bankcard_view));
		UserBankCardActivity card = (UserBankCardActivity) next();
		// The card is shown only by its last four digits, which match the stored number
		// 6217000010012345677.
		assertEquals("尾号5677", textOf(card, R.id.bankcard_num));
		assertEquals("中国建设银行", textOf(card, R.id.bankcard_name));
		type(card, R.id.bankcard_num, "6228480402564890018");
		type(card, R.id.bankcard_name, "中国农业银行");
		click(card.findViewById(R.id.bankcard_sure));
		assertEquals("银行卡修改成功", toast());
		assertTrue(card.isFinishing());
		assertEquals("6228480402564890018", server.data.user("1002").bankno);
		assertEquals("中国农业银行", server.data.user("1002").bankname);
		// neither the old nor the new card number is written to the log in full
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("6217000010012345677") || item.msg.contains("6228480402564890018"));
		}
	}

	@Test
	public void bankCardNumberMustBeGivenWithItsLengthAndCheckDigit() {
		click(account().findViewById(R.id.user_bankcard_view));
		UserBankCardActivity card = (UserBankCardActivity) next();
		type(card, R.id.bankcard_num, "");
		click(card.findViewById(R.id.bankcard_sure));
		assertEquals("银行账号不能为空", toast());

		// 62284804025648 has 14 digits and fails the length check; 6228480402564890017 has a valid
		// length, but its last digit breaks the Luhn sum that 6228480402564890018 passes.
		type(card, R.id.bankcard_num, "62284804025648");
		click(card.findViewById(R.id.bankcard_sure));
		assertEquals("银行账号长度不对", toast());

		type(card, R.id.bankcard_num, "6228480402564890017");
		click(card.findViewById(R.id.bankcard_sure));
		assertEquals("银行账号格式不对或输入有误", toast());
		assertFalse(card.isFinishing());
		// After the rejected input, the stored card number is unchanged.
		assertEquals("6217000010012345677", server.data.user("1002").bankno);
	}

	@Test
	public void bindsAPhoneWithTheCodeSentToIt() {
		click(account().findViewById(R.id.user_phone_view));
		UserPhoneActivity phone = (UserPhoneActivity) next();
		assertEquals("手机绑定", textOf(phone, R.id.tv_city));
		UserPhoneSMSActivity sms = enterCode(phone, "13700001111");
		assertEquals("手机修改成功", toast());
		assertTrue(sms.isFinishing());
		assertEquals("13700001111", server.data.user("1002").phone);
	}

	@Test
	public void phoneMustBeWellFormedFreeAndConfirmedByItsCode() {
		click(account().findViewById(R.id.user_phone_view));
		UserPhoneActivity phone = (UserPhoneActivity) next();
		// 1370000111 has ten digits and fails the mobile pattern; 13800138000 belongs to an
		// existing user and is refused as taken.
		type(phone, R.id.et_write_phone, "1370000111");
		click(phone.findViewById(R.id.btn_getSMS));
		assertEquals("手机格式不匹配", toast());

		type(phone, R.id.et_write_phone, "13800138000");
		click(phone.findViewById(R.id.btn_getSMS));
		assertEquals("该手机已经被注册了", toast());

		type(phone, R.id.et_write_phone, "13700001111");
		click(phone.findViewById(R.id.btn_getSMS));
		UserPhoneSMSActivity sms = (UserPhoneSMSActivity) next();
		// Picks a code that always differs from the one sent, whatever that code is.
		type(sms, R.id.et_put_identify, "000000".equals(smsCode("13700001111")) ? "111111" : "000000");
		click(sms.findViewById(R.id.btn_submit));
		assertEquals("验证码不对", toast());
		assertFalse(sms.isFinishing());
		// The phone keeps its old value after a wrong code.
		assertEquals("13912345678", server.data.user("1002").phone);

		// a resend that fails lets the user ask again
		Button resend = (Button) sms.findViewById(R.id.timer_count);
		assertFalse(resend.isEnabled());
		// The resend button stays disabled during the 60-second countdown and is enabled after it;
		// a failed resend must leave it enabled with its original label.
		passTime(60000);
		assertTrue(resend.isEnabled());
		server.data.users = null;
		click(resend);
		assertEquals("发送短信失败", toast());
		assertTrue(resend.isEnabled());
		assertEquals("获取验证码", resend.getText().toString());
	}

	@Test
	public void findsAForgottenPasswordFromTheLoginScreen() {
		LoginActivity login = toLogin();
		UserPhoneActivity phone = findPassword(login, "agent02");
		assertEquals("找回密码", textOf(phone, R.id.tv_city));
		// The phone must be the one stored for agent02, so the code step leads on to the
		// new-password screen.
		enterCode(phone, "13912345678");
		FindNewPwdActivity newPassword = (FindNewPwdActivity) next();
		type(newPassword, R.id.newpassword, "zxc456");
		type(newPassword, R.id.newpassword_check, "zxc456");
		click(newPassword.findViewById(R.id.password_sure));
		assertEquals("密码修改成功", toast());
		assertTrue(newPassword.isFinishing());

		// Logging in with the new password must reach the tab host.
		assertTrue(login(login, "agent02", "zxc456") instanceof FirstActivity);
	}

	@Test
	public void findingAPasswordNeedsAKnownUserAndTheirPhone() {
		LoginActivity login = toLogin();
		click(login.findViewById(R.id.forgive_password));
		FindPwdMainActivity find = (FindPwdMainActivity) next();
		// An unknown user gets 用户不存在 and the screen stays open; afterwards, a phone other than the
		// user's own gets a send failure and opens nothing.
		type(find, R.id.et_write_phone, "agent99");
		click(find.findViewById(R.id.btn_getSMS));
		assertEquals("用户不存在", toast());
		assertFalse(find.isFinishing());

		// Here a phone number is given in place of the user name.
		UserPhoneActivity phone = findPassword(login, "13912345678");
		type(phone, R.id.et_write_phone, "13700001111");
		click(phone.findViewById(R.id.btn_getSMS));
		assertEquals("发送短信失败", toast());
		assertNull(nextIntent());
	}

	@Test
	public void findingAPasswordAfterALogoutLeadsToTheNewPassword() {
		UserActivity account = account();
		click(account.findViewById(R.id.exit));
		LoginActivity login = (LoginActivity) next();
		// After a logout the recovery flow works for another user, agent01, whose phone is
		// 13800138000.
		enterCode(findPassword(login, "agent01"), "13800138000");
		assertTrue(next() instanceof FindNewPwdActivity);
	}

	@Test
	public void sendsFeedback() {
		click(meTab().findViewById(R.id.interaction_view));
		FeedBackActiviy feedback = (FeedBackActiviy) next();
		// Empty content is rejected before anything is sent.
		click(feedback.findViewById(R.id.tv_dingdan));
		assertEquals("反馈内容不能为空...", toast());

		type(feedback, R.id.edit_content, "希望增加夜场票");
		type(feedback, R.id.edit_contact, "13912345678");
		click(feedback.findViewById(R.id.tv_dingdan));
		assertEquals("感谢您的宝贵意见...", toast());
		// A successful send clears the content field, and the server records one entry with the
		// content, the contact and the logged-in user's id 1002.
		assertEquals("", textOf(feedback, R.id.edit_content));
		assertEquals(1, server.data.feedbacks.size());
		assertEquals("希望增加夜场票", server.data.feedbacks.get(0).content);
		assertEquals("13912345678", server.data.feedbacks.get(0).contact);
		assertEquals("1002", server.data.feedbacks.get(0).userid);
	}

	@Test
	public void aboutShowsTheAppsVersion() throws PackageManager.NameNotFoundException {
		click(meTab().findViewById(R.id.about));
		AboutUsActivity about = (AboutUsActivity) next();
		// The expected text is built from the installed package's versionName, so the test holds
		// for any version.
		String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		assertEquals("版本 " + version, textOf(about, R.id.version));

		// With no version stored on the server, the check for a newer version reports a network
		// fault.
		server.data.version = null;
		click(about.findViewById(R.id.tv_newversion));
		assertEquals("网络故障...", toast());
	}
}
