// Part of the backend stand-in (test server): login, tokens, user info, registration, verification codes, password and profile.
package stubserver;

import stubserver.Store.*;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;

public class AuthApi extends Area {
	static final SecureRandom RND = new SecureRandom();
	static final long CODE_LIFE = 10 * 60 * 1000L, TOKEN_LIFE = 30L * 24 * 3600;

	@Override
	protected void routes() {
		open("api/oauth2/token", this::token);
		on("api/oauth2/user_info", q -> userInfo(q.user));
		on("api/oauth2/scopes", q -> q.user.scope);
		open("api/oauth2/regist", this::regist);
		open("api/app/verfyCode/send", this::sendCode);
		open("api/app/verfyCode/check", q -> { checkCode(q, false); return "验证码正确"; });
		open("api/user/findPwd", this::findPwd);
		on("api/user/update", this::update);
		on("user/modify/mobile", this::modifyMobile);
	}

	/** The app's md5 form: lower-case hex without leading zeros. */
	static String norm(String hash) { return hash == null ? "" : hash.trim().toLowerCase().replaceFirst("^0+", ""); }

	static String md5(String plain) throws Exception {
		return new BigInteger(1, MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))).toString(16);
	}

	/** A password as the app sends it (md5 hex); anything that is not hex is hashed first. */
	static String hash(String pwd) throws Exception { return pwd.matches("[0-9a-fA-F]{1,32}") ? norm(pwd) : md5(pwd); }

	private Object token(Req q) {
		User u = s.userByMobile(q.str("username") == null ? "" : q.str("username"));
		if (u == null || !norm(u.pwd).equals(norm(q.str("password")))) throw new Fail("bad credentials", 401, null);
		return bare(issue(u));
	}

	private java.util.Map<String, Object> issue(User u) {
		String t;
		do t = new BigInteger(130, RND).toString(36); while (t.equals("010") || s.tokens.containsKey(t));
		s.tokens.put(t, u.id);
		return m("access_token", t, "token_type", "bearer", "refresh_token", new BigInteger(130, RND).toString(36), "expires_in", TOKEN_LIFE, "scope", u.scope == null ? "" : u.scope);
	}

	Object userInfo(User u) {
		return m("id", u.id, "username", u.mobile, "mobile", u.mobile, "icon", u.icon, "realName", u.realName, "gender", u.gender, "createDate", u.createDate,
				"eid", u.eid, "company", u.company, "userType", u.userType, "credit", u.credit, "total", s.teamsOf(u.id).size(),
				"datareport", u.scope != null && (u.scope.contains("ORDER_BATTLE") || u.scope.contains("MONEY_BATTLE")),
				"manager", s.teamsOf(u.id).stream().anyMatch(t -> s.manages(t.id, u.id)),
				"msgCount", s.notices.stream().filter(n -> n.userId == u.id && unseen("notice", u.id, n.id)).count());
	}

	private Object sendCode(Req q) {
		String mobile = q.need("mobile");
		if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
		if (q.str("uid") != null && s.userByMobile(mobile) == null) throw fail("该手机号码尚未注册");
		String code = String.format("%06d", RND.nextInt(1000000));
		s.codes.put(mobile, new Code(code, System.currentTimeMillis() + CODE_LIFE));
		// The code is only written to the server log and no text message goes out, though the
		// reply says the code was sent.
		StubServer.log("verification code for " + mobile + ": " + code);
		return "验证码已发送";
	}

	/** Checks the code sent to the request's mobile; a used code is dropped. */
	private void checkCode(Req q, boolean use) {
		String mobile = q.need("mobile");
		Code c = s.codes.get(mobile);
		if (c == null || c.expires() < System.currentTimeMillis() || !c.code().equals(q.str("verfyCode"))) throw fail("验证码错误或已过期");
		if (use) s.codes.remove(mobile);
	}

	private Object regist(Req q) throws Exception {
		String mobile = q.need("username"), pwd = q.need("password"), name = q.need("realName");
		q.params.put("mobile", mobile);
		if (s.userByMobile(mobile) != null) throw fail("该手机号码已注册");
		checkCode(q, true);
		User u = new User();
		u.id = s.next(); u.mobile = mobile; u.pwd = hash(pwd); u.realName = name; u.gender = "male"; u.createDate = System.currentTimeMillis();
		s.users.add(u);
		java.util.Map<String, Object> r = m("code", 1000, "error", "注册成功");
		r.putAll(issue(u));
		return bare(r);
	}

	private Object findPwd(Req q) throws Exception {
		User u = s.userByMobile(q.need("mobile"));
		if (u == null) throw fail("该手机号码尚未注册");
		String pwd = q.need("password");
		checkCode(q, true);
		u.pwd = hash(pwd);
		return "密码重置成功，请重新登录";
	}

	private Object update(Req q) {
		User u = q.user;
		if (q.str("icon") != null) u.icon = q.str("icon");
		if (q.str("realName") != null) u.realName = q.str("realName");
		if (q.str("gender") != null) {
			if (!q.str("gender").matches("male|female")) throw fail("性别错误");
			u.gender = q.str("gender");
		}
		return "修改成功";
	}

	private Object modifyMobile(Req q) {
		String mobile = q.need("mobile");
		User other = s.userByMobile(mobile);
		if (other != null && other != q.user) throw fail("该手机号码已被使用");
		checkCode(q, true);
		q.user.mobile = mobile;
		return "手机号码已修改";
	}
}
