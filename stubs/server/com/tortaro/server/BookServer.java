/*
 * A stand-in for the app's book server, which cannot be had: a small HTTP+JSON server (JDK
 * HttpServer + Gson) that answers the calls of com.tortaro.comp.*Utils. It loads books, chapters,
 * comments, users and ads from its data folder (stubs/server/data, or -Dbookserver.data), keeps
 * its state in memory while it runs and computes every answer from it. SMS codes are not sent:
 * they are printed to this server's log (System.out).
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.tortaro.server.BookServer
 *   (port 18080 = server_url; another port: -Dbookserver.port=N)
 */
package com.tortaro.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tortaro.entities.AdInfo;
import com.tortaro.entities.AppBookDetail;
import com.tortaro.entities.AppBookUpdateInfo;
import com.tortaro.entities.AppBookingInfo;
import com.tortaro.entities.AppChapterDetail;
import com.tortaro.entities.AppChapterItem;
import com.tortaro.entities.AppChapterList;
import com.tortaro.entities.AppCommendImg;
import com.tortaro.entities.AppComment;
import com.tortaro.entities.AppCommentDetail;
import com.tortaro.entities.AppExchangeLog;
import com.tortaro.entities.AppGiveLog;
import com.tortaro.entities.AppNoteTotal;
import com.tortaro.entities.AppPayLog;
import com.tortaro.entities.AppUserInfo;
import com.tortaro.entities.HotImgFav;
import com.tortaro.entities.ReviewEntity;
import com.tortaro.entities.ZheStatus;

public class BookServer {

	static class Chapter { int CId; String CName; int Vip; int Price; String Content; }
	static class Comment { int uId; String NickName; String Content; String Date; }
	static class Book {
		int BId; String Name; String Author; String Description; String Cover; int Sex; int StatusOver;
		List<Chapter> Chapters; List<Comment> Comments;
	}
	static class User extends AppUserInfo {
		String mCode; int Notes; String SignDate = "";
		List<Integer> Bought = new ArrayList<>();
		List<AppExchangeLog> Exchanges = new ArrayList<>();
		List<AppPayLog> Pays = new ArrayList<>();
		List<AppGiveLog> Gives = new ArrayList<>();
	}

	public static final String SIGN_KEY = "tortaro-stand-in-sign-key";
	static final int SIGN_GIFT = 5;
	private static final String TEST_KEY = "tortaro.bookserver";
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final File data;
	private HttpServer http;
	private int port;
	private List<Book> books;
	private List<User> users;
	private List<AdInfo> ads;
	private final Map<String, String> codes = new HashMap<>();
	private int nextOrder;

	BookServer(File data) {
		this.data = data;
		reset();
	}

	public static BookServer start(int port) throws IOException {
		BookServer s = new BookServer(new File(System.getProperty("bookserver.data", "stubs/server/data")));
		s.port = port;
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		System.out.println("BookServer on http://127.0.0.1:" + port + "/ data " + s.data.getAbsolutePath());
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	/** Reloads all state from the data folder and forgets the SMS codes. */
	public synchronized void reset() {
		books = read("books.json", new TypeToken<List<Book>>() {}.getType());
		users = read("users.json", new TypeToken<List<User>>() {}.getType());
		ads = read("ads.json", new TypeToken<List<AdInfo>>() {}.getType());
		codes.clear();
		nextOrder = 100100;
	}

	/** The last SMS code "sent" to phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/**
	 * For tests: starts the server on 18080 once per JVM (waiting up to 2 minutes while another
	 * process holds the port), then resets its state. The handle is kept in the system properties
	 * because each Robolectric sandbox loads this class anew.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void startForTests() throws Exception {
		Function<String, String> f = (Function<String, String>) System.getProperties().get(TEST_KEY);
		if (f == null) {
			long deadline = System.currentTimeMillis() + 120000;
			BookServer s = null;
			while (s == null) {
				try {
					s = start(18080);
				} catch (BindException e) {
					if (System.currentTimeMillis() > deadline)
						throw e;
					Thread.sleep(500);
				}
			}
			final BookServer server = s;
			f = phone -> {
				if (phone != null)
					return server.lastCode(phone);
				server.reset();
				return null;
			};
			System.getProperties().put(TEST_KEY, f);
		}
		f.apply(null);
	}

	/** For tests: the last SMS code of the server that startForTests started. */
	@SuppressWarnings("unchecked")
	public static String lastCodeForTests(String phone) {
		return ((Function<String, String>) System.getProperties().get(TEST_KEY)).apply(phone);
	}

	public static void main(String[] args) throws Exception {
		start(Integer.getInteger("bookserver.port", 18080));
		Thread.currentThread().join();
	}

	private <T> T read(String name, Type type) {
		try {
			return gson.fromJson(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8), type);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int code = 200;
		if (path.startsWith("/cover/") && new File(data, path).isFile()) {
			body = Files.readAllBytes(new File(data, path).toPath());
			type = "image/png";
		} else {
			Map<String, String> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null)
				for (String kv : raw.split("&")) {
					int i = kv.indexOf('=');
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			Object answer;
			try {
				synchronized (this) {
					answer = answer(path.substring(1), q);
				}
			} catch (RuntimeException e) {
				answer = status(1, "请求参数错误");
			}
			if (answer == null) {
				code = 404;
				answer = status(404, "no such call");
			}
			body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object answer(String call, Map<String, String> q) {
		int uid = q.containsKey("uid") ? Integer.parseInt(q.get("uid")) : 0;
		User u = user(uid);
		Book b = q.containsKey("bid") ? book(Integer.parseInt(q.get("bid"))) : null;
		switch (call) {
			case "chapter":
			case "booking": {
				Chapter c = b == null ? null : chapter(b, Integer.parseInt(q.get("cid")));
				if (c == null)
					return status(11, "请求章节不存在");
				if (c.Vip == 0 || u != null && u.Bought.contains(c.CId))
					return detail(b, c);
				if (u == null)
					return status(2, "请先登录");
				if (call.equals("chapter")) {
					AppBookingInfo i = new AppBookingInfo();
					i.Title = c.CName;
					i.Words = c.Content.length();
					i.Price = c.Price;
					i.MoneyAvailable = u.TotalMoney;
					i.MoneyGiveAvailable = u.TotalGiveMoney;
					return i;
				}
				if (u.TotalMoney + u.TotalGiveMoney < c.Price)
					return status(6, "余额不足，请充值");
				int gift = Math.min(u.TotalGiveMoney, c.Price);
				u.TotalGiveMoney -= gift;
				u.TotalMoney -= c.Price - gift;
				u.Bought.add(c.CId);
				AppExchangeLog log = new AppExchangeLog();
				log.BookName = b.Name;
				log.ChapterName = c.CName;
				log.BookMoney = c.Price;
				log.CreateDate = now();
				u.Exchanges.add(0, log);
				return detail(b, c);
			}
			case "chapters": {
				if (b == null)
					return status(11, "书籍不存在");
				int page = Integer.parseInt(q.get("page")), size = Integer.parseInt(q.get("size"));
				AppChapterList l = new AppChapterList();
				l.ChapterList = new ArrayList<>();
				for (Chapter c : page(b.Chapters, page, size)) {
					AppChapterItem i = new AppChapterItem();
					i.CId = c.CId;
					i.CName = c.CName;
					i.Vip = c.Vip;
					l.ChapterList.add(i);
				}
				l.PageCount = (b.Chapters.size() + size - 1) / size;
				return l;
			}
			case "comments": {
				if (b == null)
					return status(11, "书籍不存在");
				if (b.Comments.isEmpty())
					return status(101, "暂无评论");
				AppComment a = new AppComment();
				a.commentList = new ArrayList<>();
				for (Comment c : page(b.Comments, Integer.parseInt(q.get("page")), Integer.parseInt(q.get("size")))) {
					ReviewEntity r = new ReviewEntity();
					r.NickName = c.NickName;
					r.Content = c.Content;
					a.commentList.add(r);
				}
				return a;
			}
			case "book": {
				if (b == null)
					return status(11, "书籍不存在");
				AppBookDetail d = new AppBookDetail();
				d.BId = b.BId;
				d.Name = b.Name;
				d.Author = b.Author;
				d.Description = b.Description;
				d.Cover = cover(b);
				return d;
			}
			case "store": {
				List<AppCommendImg> l = new ArrayList<>();
				for (Book x : books) {
					AppCommendImg i = new AppCommendImg();
					i.BId = x.BId;
					i.Name = x.Name;
					i.Author = x.Author;
					i.Description = x.Description;
					i.Cover = cover(x);
					l.add(i);
				}
				return l;
			}
			case "hot": {
				List<HotImgFav> l = new ArrayList<>();
				for (Book x : books)
					if (x.Sex == Integer.parseInt(q.get("sex"))) {
						HotImgFav h = new HotImgFav();
						h.BId = x.BId;
						h.Name = x.Name;
						h.Author = x.Author;
						h.Cover = cover(x);
						h.FirstChapterId = x.Chapters.get(0).CId;
						l.add(h);
					}
				return l;
			}
			case "ads":
				return ads;
			case "updates": {
				List<AppBookUpdateInfo> l = new ArrayList<>();
				for (String id : q.get("ids").split(",")) {
					Book x = id.trim().isEmpty() ? null : book(Integer.parseInt(id.trim()));
					if (x != null) {
						AppBookUpdateInfo i = new AppBookUpdateInfo();
						i.bId = x.BId;
						i.StatusOver = x.StatusOver;
						i.LastChapterId = x.Chapters.get(x.Chapters.size() - 1).CId;
						l.add(i);
					}
				}
				return l;
			}
			case "user/create": {
				User n = newUser(q.get("mcode"));
				return status(200, null, n.uId, null);
			}
			case "user/login":
			case "user/bind": {
				String phone = q.get("phone"), captcha = q.get("captcha");
				if (phone == null || !phone.matches("1\\d{10}"))
					return status(4, "手机号格式不正确");
				User owner = null;
				for (User x : users)
					if (phone.equals(x.uPhone))
						owner = x;
				boolean bind = call.equals("user/bind");
				if (bind && u == null)
					return status(3, "用户不存在");
				if (bind && owner != null && owner != u)
					return status(7, "该手机号已绑定其他账号");
				if (captcha == null || captcha.isEmpty()) {
					String code = String.valueOf(10000 + random.nextInt(90000));
					codes.put(phone, code);
					System.out.println("SMS to " + phone + ": " + code);
					return status(200, "验证码已发送");
				}
				if (!captcha.equals(codes.get(phone)))
					return status(5, "验证码错误或已过期");
				codes.remove(phone);
				if (bind) {
					u.uPhone = phone;
					return status(200, null, u.uId, null);
				}
				if (owner == null) {
					boolean takeOver = u != null && "0".equals(q.get("isbind")) && (u.uPhone == null || u.uPhone.isEmpty());
					owner = takeOver ? u : newUser(q.get("mcode"));
					owner.uPhone = phone;
				}
				return gson.fromJson(gson.toJsonTree(owner), AppUserInfo.class);
			}
		}
		if (!call.startsWith("user/"))
			return null;
		if (u == null)
			return status(3, "用户不存在");
		switch (call) {
			case "user/info":
				return gson.fromJson(gson.toJsonTree(u), AppUserInfo.class);
			case "user/notes": {
				AppNoteTotal n = new AppNoteTotal();
				n.Cmd = u.Notes;
				return n;
			}
			case "user/pay": {
				int money = Integer.parseInt(q.get("money"));
				if (money <= 0)
					return status(8, "充值金额不正确");
				AppPayLog p = new AppPayLog();
				p.OrderNo = ++nextOrder;
				p.PayType = Integer.parseInt(q.get("type"));
				p.Money = money;
				p.CreateDate = now();
				u.Pays.add(0, p);
				return status(200, null, p.OrderNo, SIGN_KEY);
			}
			case "user/exchange":
				return u.Exchanges;
			case "user/paylog":
				return u.Pays;
			case "user/givelog":
				return u.Gives;
			case "user/comments": {
				List<AppCommentDetail> l = new ArrayList<>();
				for (Book x : books)
					for (Comment c : x.Comments)
						if (c.uId == u.uId) {
							AppCommentDetail d = new AppCommentDetail();
							d.bookName = x.Name;
							d.content = c.Content;
							d.date = c.Date;
							l.add(d);
						}
				return l;
			}
			case "user/sign": {
				String today = now().substring(0, 10);
				if (today.equals(u.SignDate))
					return status(9, "今天已经签到过了");
				u.SignDate = today;
				u.TotalGiveMoney += SIGN_GIFT;
				AppGiveLog g = new AppGiveLog();
				g.Title = "每日签到";
				g.Money = SIGN_GIFT;
				g.CreateDate = now();
				u.Gives.add(0, g);
				return status(200, null, SIGN_GIFT, null);
			}
			case "user/feedback": {
				String content = q.get("content");
				if (content == null || content.trim().isEmpty())
					return status(10, "反馈内容不能为空");
				System.out.println("Feedback from " + u.uId + ": " + content);
				return status(200, "感谢您的反馈");
			}
		}
		return null;
	}

	private User user(int uid) {
		for (User x : users)
			if (uid > 0 && x.uId == uid)
				return x;
		return null;
	}

	private User newUser(String mCode) {
		User n = new User();
		n.uId = users.get(users.size() - 1).uId + 1;
		n.uName = "reader" + n.uId;
		n.niceName = "书友" + n.uId;
		n.uPhone = "";
		n.LogoUrl = "";
		n.mCode = mCode;
		users.add(n);
		return n;
	}

	private Book book(int bid) {
		for (Book x : books)
			if (x.BId == bid)
				return x;
		return null;
	}

	/** Chapter cid of the book; 0 is the first chapter. */
	private static Chapter chapter(Book b, int cid) {
		for (Chapter c : b.Chapters)
			if (cid == 0 || c.CId == cid)
				return c;
		return null;
	}

	private static AppChapterDetail detail(Book b, Chapter c) {
		int i = b.Chapters.indexOf(c);
		AppChapterDetail d = new AppChapterDetail();
		d.Id = c.CId;
		d.BId = b.BId;
		d.Title = c.CName;
		d.Content = c.Content;
		d.PreChapterId = i == 0 ? 0 : b.Chapters.get(i - 1).CId;
		d.NextChapterId = i == b.Chapters.size() - 1 ? 0 : b.Chapters.get(i + 1).CId;
		return d;
	}

	/** Page (1-based) of size rows; empty past the end. */
	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private String cover(Book b) {
		return "http://127.0.0.1:" + port + "/cover/" + b.Cover;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static ZheStatus status(int code, String message) {
		return status(code, message, 0, null);
	}

	private static ZheStatus status(int code, String message, int objCode, String remark) {
		ZheStatus s = new ZheStatus();
		s.ErrStatus = code;
		s.ErrorMessage = message;
		s.ObjCode = objCode;
		s.ErrRemark = remark;
		return s;
	}
}
