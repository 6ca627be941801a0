package com.tortaro.readhelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortaro.entities.BookMarkEntity;
import com.tortaro.entities.IBookEntity;
import com.tortaro.entities.IChapterEntity;
import com.tortaro.entities.ShelfEntity;

/**
 * The app's database: the shelf (online books by bookid, local files by filepath), the metadata
 * of downloaded chapters (the text lives in files), bookmarks, and each book's VIP auto-buy choice.
 */
public class DbHelper extends SQLiteOpenHelper {
	private static DbHelper instance;
	private final Context context;

	private DbHelper(Context context) {
		super(context, "tortaro.db", null, 1);
		this.context = context;
	}

	/** One helper per application; a new application (as in each test) gets a new one. */
	public static synchronized DbHelper Instance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DbHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE shelf (id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER, bookname TEXT, author TEXT, chapterid INTEGER, pos INTEGER, chaptername TEXT, imageurl TEXT, progress REAL, readtime INTEGER, filepath TEXT, newchapterid INTEGER, bookstatus INTEGER)");
		db.execSQL("CREATE TABLE chapters (id INTEGER PRIMARY KEY, bookid INTEGER, chaptername TEXT, nextchapterid TEXT, previouschapterid TEXT)");
		db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER, chapterid INTEGER, filepath TEXT, progress REAL, markname TEXT, pos INTEGER, info TEXT, addtime INTEGER)");
		db.execSQL("CREATE TABLE book (bookid INTEGER PRIMARY KEY, showviped INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static String[] args(Object... values) {
		String[] s = new String[values.length];
		for (int i = 0; i < values.length; i++)
			s[i] = String.valueOf(values[i]);
		return s;
	}

	private static ContentValues shelfValues(String name, int chapterid, int pos, String chaptername, String imageurl, float progress, Date date) {
		ContentValues v = new ContentValues();
		v.put("bookname", name);
		v.put("chapterid", chapterid);
		v.put("pos", pos);
		v.put("chaptername", chaptername);
		v.put("imageurl", imageurl);
		v.put("progress", progress);
		v.put("readtime", date.getTime());
		return v;
	}

	/** Saves the reading place of a shelved online book; a book not on the shelf is added only when needAdd. */
	public void setBookShelf(int bookid, String name, int chapterid, int pos, String chaptername, String imageurl, float progress, Date date, boolean needAdd) {
		setBookShelf(bookid, null, name, chapterid, pos, chaptername, imageurl, progress, date, needAdd);
	}

	public void setBookShelf(int bookid, String author, String name, int chapterid, int pos, String chaptername, String imageurl, float progress, Date date, boolean needAdd) {
		ContentValues v = shelfValues(name, chapterid, pos, chaptername, imageurl, progress, date);
		if (author != null)
			v.put("author", author);
		SQLiteDatabase db = getWritableDatabase();
		if (db.update("shelf", v, "bookid=?", args(bookid)) == 0 && needAdd) {
			v.put("bookid", bookid);
			db.insert("shelf", null, v);
		}
	}

	/** Saves the reading place of a local file, adding it to the shelf the first time. */
	public void setBookShelf(String filePath, String fileName, int chapterid, int pos, float progress, Date date) {
		ContentValues v = shelfValues(fileName, chapterid, pos, null, null, progress, date);
		SQLiteDatabase db = getWritableDatabase();
		if (db.update("shelf", v, "bookid=0 AND filepath=?", args(filePath)) == 0) {
			v.put("bookid", 0);
			v.put("filepath", filePath);
			db.insert("shelf", null, v);
		}
	}

	private List<ShelfEntity> shelves(String where, String... whereArgs) {
		List<ShelfEntity> list = new ArrayList<ShelfEntity>();
		try (Cursor c = getReadableDatabase().query("shelf", null, where, whereArgs, null, null, "readtime DESC")) {
			while (c.moveToNext()) {
				ShelfEntity s = new ShelfEntity();
				s.id = c.getInt(c.getColumnIndex("id"));
				s.bookid = c.getInt(c.getColumnIndex("bookid"));
				s.bookname = c.getString(c.getColumnIndex("bookname"));
				s.author = c.getString(c.getColumnIndex("author"));
				s.chapterid = c.getInt(c.getColumnIndex("chapterid"));
				s.pos = c.getInt(c.getColumnIndex("pos"));
				s.chaptername = c.getString(c.getColumnIndex("chaptername"));
				s.imageurl = c.getString(c.getColumnIndex("imageurl"));
				s.progress = c.getFloat(c.getColumnIndex("progress"));
				s.newChapterId = c.getInt(c.getColumnIndex("newchapterid"));
				s.bookStatus = c.getInt(c.getColumnIndex("bookstatus"));
				list.add(s);
			}
		}
		return list;
	}

	public ShelfEntity getBookShelf(int bookid) {
		List<ShelfEntity> list = shelves("bookid=?", args(bookid));
		return list.isEmpty() ? null : list.get(0);
	}

	public ShelfEntity getBookShelf(String filePath) {
		List<ShelfEntity> list = shelves("bookid=0 AND filepath=?", filePath);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The shelved online books, last read first (bookid 0 is the shelf's "+" tile). */
	public List<ShelfEntity> getShelfListFav() {
		return shelves("bookid>0");
	}

	public void deleteShelf(int id) {
		getWritableDatabase().delete("shelf", "id=?", args(id));
	}

	/** The shelved online book ids to ask the server about, comma-separated; "" when none. */
	public String getBookShelfNeedUpdate() {
		StringBuilder sb = new StringBuilder();
		for (ShelfEntity s : getShelfListFav())
			sb.append(sb.length() == 0 ? "" : ",").append(s.bookid);
		return sb.toString();
	}

	/** Stores the server's status and last chapter of a shelved book. */
	public void updateBookShelfNeedUpdate(int bookid, int statusOver, int lastChapterId) {
		ContentValues v = new ContentValues();
		v.put("bookstatus", statusOver);
		v.put("newchapterid", lastChapterId);
		getWritableDatabase().update("shelf", v, "bookid=?", args(bookid));
	}

	/** Stores a chapter's metadata; Content is not kept. */
	public void insertChapter(IChapterEntity e) {
		ContentValues v = new ContentValues();
		v.put("id", e.ID);
		v.put("bookid", e.BookID);
		v.put("chaptername", e.ChapterName);
		v.put("nextchapterid", e.NextChapterId);
		v.put("previouschapterid", e.PreviousChapterId);
		getWritableDatabase().insertWithOnConflict("chapters", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private IChapterEntity chapter(String where, String... whereArgs) {
		try (Cursor c = getReadableDatabase().query("chapters", null, where, whereArgs, null, null, null, "1")) {
			if (!c.moveToFirst())
				return null;
			IChapterEntity e = new IChapterEntity();
			e.ID = e.Chapter_ID = c.getInt(c.getColumnIndex("id"));
			e.BookID = c.getInt(c.getColumnIndex("bookid"));
			e.ChapterName = c.getString(c.getColumnIndex("chaptername"));
			e.NextChapterId = c.getString(c.getColumnIndex("nextchapterid"));
			e.PreviousChapterId = c.getString(c.getColumnIndex("previouschapterid"));
			return e;
		}
	}

	public IChapterEntity selectChapter(int id) {
		return chapter("id=?", args(id));
	}

	/** The stored chapter whose previous chapter is "0"; null when the first chapter is not stored. */
	public IChapterEntity findFristChapter(int bookid) {
		return chapter("bookid=? AND previouschapterid=?", args(bookid, 0));
	}

	/** The book's stored VIP choice with its shelf name and cover; null when none is stored. */
	public IBookEntity selectBook(int bookid) {
		try (Cursor c = getReadableDatabase().rawQuery("SELECT s.bookname, s.imageurl, b.showviped FROM book b LEFT JOIN shelf s ON s.bookid=b.bookid WHERE b.bookid=?", args(bookid))) {
			if (!c.moveToFirst())
				return null;
			IBookEntity b = new IBookEntity();
			b.Name = c.getString(0);
			b.ImageUrl = c.getString(1);
			b.showviped = c.getInt(2);
			return b;
		}
	}

	public void setBookVipShowed(int bookid, int showVip) {
		ContentValues v = new ContentValues();
		v.put("bookid", bookid);
		v.put("showviped", showVip);
		getWritableDatabase().insertWithOnConflict("book", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Stores the mark and gives its new row id back to it. */
	public void insertBookMark(BookMarkEntity m) {
		ContentValues v = new ContentValues();
		v.put("bookid", m.getBookid());
		v.put("chapterid", m.getChapterid());
		v.put("filepath", m.getFilepath());
		v.put("progress", m.getProgress());
		v.put("markname", m.getMarkName());
		v.put("pos", m.getPos());
		v.put("info", m.getInfo());
		v.put("addtime", m.getAddtime().getTime());
		m.setId((int) getWritableDatabase().insert("bookmarks", null, v));
	}

	/** Deletes the mark with this id, or when id is 0 every mark of the book. */
	public void deleteBookMark(int id, int bookid) {
		if (id > 0)
			getWritableDatabase().delete("bookmarks", "id=?", args(id));
		else
			getWritableDatabase().delete("bookmarks", "bookid=?", args(bookid));
	}

	private List<BookMarkEntity> marks(String where, String... whereArgs) {
		List<BookMarkEntity> list = new ArrayList<BookMarkEntity>();
		try (Cursor c = getReadableDatabase().query("bookmarks", null, where, whereArgs, null, null, "id")) {
			while (c.moveToNext()) {
				BookMarkEntity m = new BookMarkEntity();
				m.setId(c.getInt(c.getColumnIndex("id")));
				m.setBookid(c.getInt(c.getColumnIndex("bookid")));
				m.setChapterid(c.getInt(c.getColumnIndex("chapterid")));
				m.setFilepath(c.getString(c.getColumnIndex("filepath")));
				m.setProgress(c.getFloat(c.getColumnIndex("progress")));
				m.setMarkName(c.getString(c.getColumnIndex("markname")));
				m.setPos(c.getInt(c.getColumnIndex("pos")));
				m.setInfo(c.getString(c.getColumnIndex("info")));
				m.setAddtime(new Date(c.getLong(c.getColumnIndex("addtime"))));
				list.add(m);
			}
		}
		return list;
	}

	/** The marks of an online book, of one chapter, or of the whole book when chapterid is 0. */
	public List<BookMarkEntity> getBookMarkListOnlineBook(int bookid, int chapterid) {
		if (chapterid == 0)
			return marks("bookid=?", args(bookid));
		return marks("bookid=? AND chapterid=?", args(bookid, chapterid));
	}

	/** The marks of a local file; the second argument (null or "" from every caller) is unused. */
	public List<BookMarkEntity> getBookMarkListLocalBook(String filePath, String unused) {
		return marks("bookid=0 AND filepath=?", filePath);
	}
}
