/*
 * Exercises DbHelper on Robolectric: the bookshelf, the list of books to check for updates,
 * chapter chains, bookmarks and the per-book VIP flag. Each test expects to start with an empty
 * database, and tearDown closes the helper.
 */
package com.tortaro.readhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tortaro.entities.BookMarkEntity;
import com.tortaro.entities.IChapterEntity;
import com.tortaro.entities.ShelfEntity;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
	private final DbHelper db = DbHelper.Instance(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void shelfAddsOnlyWithNeedAddAndListsLastReadFirst() {
		// With needAdd false, a book not yet on the shelf is not stored.
		db.setBookShelf(1, "A", 11, 0, "c1", "a.png", 0.1f, new Date(1000), false);
		assertNull(db.getBookShelf(1));
		db.setBookShelf(1, "A", 11, 0, "c1", "a.png", 0.1f, new Date(1000), true);
		db.setBookShelf(2, "auth", "B", 21, 0, "", "b.png", 0.1f, new Date(2000), true);
		// needAdd false still updates an existing row: chapter, position, name and a last-read
		// time of 3000. That moves book 1 ahead of book 2, which was read at 2000.
		db.setBookShelf(1, "A", 12, 345, "c2", "a.png", 0.5f, new Date(3000), false);
		// The path overload stores a local file; getShelfListFav leaves it out even though its
		// time, 4000, is the latest.
		db.setBookShelf("/sd/x.txt", "x.txt", 0, 10, 0.2f, new Date(4000));

		ShelfEntity a = db.getBookShelf(1);
		assertEquals(12, a.getChapterid());
		assertEquals(345, a.getPos());
		assertEquals("c2", a.getChaptername());
		assertEquals("auth", db.getBookShelf(2).getAuthor());
		assertEquals(10, db.getBookShelf("/sd/x.txt").getPos());
		List<ShelfEntity> fav = db.getShelfListFav();
		assertEquals(2, fav.size());
		assertEquals(1, fav.get(0).getBookid());
		assertEquals(2, fav.get(1).getBookid());

		// deleteShelf takes the row id, not the book id.
		db.deleteShelf(fav.get(0).getId());
		assertNull(db.getBookShelf(1));
	}

	@Test
	public void needUpdateListsShelvedBooksAndStoresServerState() {
		// An empty shelf gives an empty string, not null.
		assertEquals("", db.getBookShelfNeedUpdate());
		db.setBookShelf(1, "A", 11, 0, "", null, 0.1f, new Date(1000), true);
		db.setBookShelf(2, "B", 21, 0, "", null, 0.1f, new Date(2000), true);
		// Ids are joined by commas, most recently read first: book 2 at 2000 comes before book 1
		// at 1000.
		assertEquals("2,1", db.getBookShelfNeedUpdate());

		// Stores 99 as book 1's newest chapter id and 1 as its status.
		db.updateBookShelfNeedUpdate(1, 1, 99);
		assertEquals(99, db.getBookShelf(1).getNewChapterId());
		assertEquals(1, db.getBookShelf(1).getBookStatus());
	}

	@Test
	public void firstChapterIsTheOneWithoutPrevious() {
		// The first chapter is the one whose previous id is "0".
		db.insertChapter(chapter(7, 30, "20", "0"));
		assertEquals(30, db.findFristChapter(7).ID);
		db.insertChapter(chapter(7, 20, "30", "0"));
		// Inserting an existing ID replaces the row, so chapter 30 now follows 20, and 20 is the
		// only chapter with previous "0".
		db.insertChapter(chapter(7, 30, "lastpage", "20"));
		assertEquals(20, db.findFristChapter(7).ID);
		assertEquals("20", db.selectChapter(30).PreviousChapterId);
		assertNull(db.selectChapter(40));
		assertNull(db.findFristChapter(8));

		db.insertChapter(chapter(8, 50, "40", "40"));
		db.insertChapter(chapter(8, 40, "50", "39"));
		// When no chapter of a book has previous "0", there is no first chapter.
		assertNull(db.findFristChapter(8));
	}

	@Test
	public void bookmarksByChapterAndBookDeleteOneOrAll() {
		BookMarkEntity m1 = mark(1, 5, 100);
		mark(1, 5, 900);
		mark(1, 6, 0);
		mark(2, 5, 0);
		// insertBookMark writes the new row id back into the entity.
		assertTrue(m1.getId() > 0);
		assertEquals(2, db.getBookMarkListOnlineBook(1, 5).size());
		// Chapter 0 lists every bookmark of the book.
		assertEquals(3, db.getBookMarkListOnlineBook(1, 0).size());
		assertEquals(100, db.getBookMarkListOnlineBook(1, 5).get(0).getPos());

		db.deleteBookMark(m1.getId(), 0);
		List<BookMarkEntity> left = db.getBookMarkListOnlineBook(1, 5);
		assertEquals(1, left.size());
		assertEquals(900, left.get(0).getPos());

		// With id 0, the second argument is a book id and all of that book's bookmarks are
		// deleted; book 2's bookmark stays.
		db.deleteBookMark(0, 1);
		assertEquals(0, db.getBookMarkListOnlineBook(1, 0).size());
		assertEquals(1, db.getBookMarkListOnlineBook(2, 0).size());
	}

	@Test
	public void vipChoiceCreatesBookRowAndTakesShelfName() {
		// No book row exists until setBookVipShowed creates one, which takes its name from the
		// shelf.
		assertNull(db.selectBook(3));
		db.setBookShelf(3, "C", 31, 0, "", "c.png", 0.1f, new Date(), true);
		db.setBookVipShowed(3, 1);
		assertEquals(1, db.selectBook(3).showviped);
		assertEquals("C", db.selectBook(3).Name);
		db.setBookVipShowed(3, 0);
		assertEquals(0, db.selectBook(3).showviped);
	}

	private IChapterEntity chapter(int bookid, int id, String next, String previous) {
		IChapterEntity e = new IChapterEntity();
		e.BookID = bookid;
		e.ID = id;
		e.NextChapterId = next;
		e.PreviousChapterId = previous;
		return e;
	}

	private BookMarkEntity mark(int bookid, int chapterid, int pos) {
		BookMarkEntity m = new BookMarkEntity();
		m.setBookid(bookid);
		m.setChapterid(chapterid);
		m.setPos(pos);
		m.setAddtime(new Date());
		db.insertBookMark(m);
		return m;
	}
}
