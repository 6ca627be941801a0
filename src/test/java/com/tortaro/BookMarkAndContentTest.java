/*
 * Opens the catalogue and bookmark screen the way the reader does: ReadTest's setup and menu are
 * reused, and the activity is built from the intent the reader started. The catalogue test pages
 * through book 3's chapters two to a page, jumps to typed pages, retries, and opens a chapter back
 * in the reader. Another test checks the toast and the loading dialog for a book that fails to
 * load. The bookmark test stores two marks in the local database, opens one, and deletes and
 * clears them through the context menu.
 */
package com.tortaro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortaro.entities.BookMarkEntity;
import com.tortaro.readhelper.DbHelper;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The catalogue and bookmark list, opened from the reader's menu as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookMarkAndContentTest {
	/**
	 * A ReadTest used as a helper. Its setUp and tearDown are called by hand around each test
	 * here, so its reader lives alongside the list screen.
	 */
	private final ReadTest reader = new ReadTest();
	private BookMarkAndContent list;
	private ActivityController<BookMarkAndContent> listController;

	@Before
	public void setUp() throws Exception {
		reader.setUp();
	}

	@After
	public void tearDown() {
		// Guarded because listController is set only once a test builds the list screen.
		if (listController != null)
			listController.pause().stop().destroy();
		reader.tearDown();
	}

	/** Opens the catalogue from the reader's menu; pageSize 2 stands for a book of many pages. */
	private BookMarkAndContent catalogue(int cid) throws Exception {
		// Opens book 3 in the reader at cid. Reader menu item 4 must then start
		// BookMarkAndContent.
		reader.open(ReadTest.shelfIntent(3, cid), cid);
		reader.menu(4);
		Intent it = shadowOf(reader.read).getNextStartedActivity();
		assertEquals(BookMarkAndContent.class.getName(), it.getComponent().getClassName());
		listController = Robolectric.buildActivity(BookMarkAndContent.class, it);
		list = listController.get();
		// pageSize is set after get() but before setup(), so onCreate's first load already uses
		// two chapters a page. Book 3's three chapters then make pages 1/2 and 2/2, with one row
		// on the last.
		list.pageSize = 2;
		listController.setup();
		Wait.until(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() > 0);
		assertEquals("星海归途", ((TextView) list.findViewById(R.id.txttitle)).getText().toString());
		return list;
	}

	private String page() {
		return list.pageText.getText().toString();
	}

	@Test
	public void cataloguePagesJumpsAndOpensAChapter() throws Exception {
		catalogue(301);
		assertEquals("1/2", page());
		list.findViewById(R.id.prepage).performClick();
		// On the first page, Previous only shows a toast. Next loads page 2 in the background,
		// hence the wait.
		assertEquals(list.getString(R.string.book_firstpage), ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.nextpage).performClick();
		Wait.until(() -> "2/2".equals(page()));
		assertEquals(1, list.listView.getAdapter().getCount());
		list.findViewById(R.id.nextpage).performClick();
		assertEquals(list.getString(R.string.book_lastpage), ShadowToast.getTextOfLatestToast());
		// Text that is not a number leaves the page as it is. A page past the end clamps to the
		// last page and loads it again.
		jump("abc"); // not a number: stays
		assertEquals("2/2", page());
		jump("9"); // past the end: the last page, reloaded
		Wait.until(() -> "2/2".equals(page()) && list.listView.getAdapter().getCount() == 1);
		ListAdapter shown = list.listView.getAdapter();
		list.findViewById(R.id.offnet_button).performClick(); // retry while online: the page again
		// The page text stays 2/2, so comparing adapter identity is what shows that the retry
		// loaded the page again.
		Wait.until(() -> list.listView.getAdapter() != shown && "2/2".equals(page()));
		// Row 0 of page 2 is chapter 303. Its intent must carry cid 303 and continueread false.
		// The first reader is destroyed before the intent is opened in a new one.
		list.listView.performItemClick(null, 0, 0);
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(303, it.getIntExtra("cid", 0));
		assertFalse(it.getBooleanExtra("continueread", true));
		reader.controller.pause().stop().destroy();
		reader.open(it, 303);
		assertEquals(303, reader.read.entity.ID);
	}

	@Test
	public void aCatalogueThatFailsToLoadSaysSoAndEndsTheLoading() throws Exception {
		// Book 99 is not on the server. The test waits for the no-content toast, then checks that
		// the private loading dialog dlog is no longer showing.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BookMarkAndContent.class).putExtra("bid", 99);
		listController = Robolectric.buildActivity(BookMarkAndContent.class, it).setup();
		list = listController.get();
		Wait.until(() -> list.getString(R.string.book_nocontent).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ReflectionHelpers.<Dialog>getField(list, "dlog").isShowing());
	}

	/**
	 * Types p into the jump dialog's edit view and presses OK. It then idles the main looper so
	 * work posted by the button runs before the caller asserts.
	 */
	private void jump(String p) {
		list.findViewById(R.id.jump).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(p);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bookmarkListOpensDeletesAndClears() throws Exception {
		// Two marks for book 3, on chapters 301 and 302, each at pos 30 and progress 0.25, which
		// the row shows as 25%.
		DbHelper db = DbHelper.Instance(RuntimeEnvironment.getApplication());
		for (int cid = 301; cid <= 302; cid++) {
			BookMarkEntity m = new BookMarkEntity();
			m.setBookid(3);
			m.setChapterid(cid);
			m.setPos(30);
			m.setProgress(0.25f);
			m.setInfo("mark " + cid);
			m.setAddtime(new Date());
			db.insertBookMark(m);
		}
		catalogue(301);
		list.findViewById(R.id.btn_bookmark).performClick();
		ListView marks = list.markListView;
		assertEquals(View.VISIBLE, marks.getVisibility());
		assertEquals(View.GONE, list.listView.getVisibility());
		assertEquals(2, marks.getAdapter().getCount());
		// Position 1 holds chapter 302's mark. Tapping it must start the reader at that chapter
		// and pos 30.
		View row = marks.getAdapter().getView(1, null, marks);
		assertEquals("mark 302", ((TextView) row.findViewById(R.id.bookmark_info)).getText().toString());
		assertEquals("进度：25%", ((TextView) row.findViewById(R.id.bookmark_progress)).getText().toString());
		marks.performItemClick(row, 1, 0);
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(302, it.getIntExtra("cid", 0));
		assertEquals(30, it.getIntExtra("pos", 0));
		// Item id 2 on position 0 deletes one mark, and chapter 302's mark is the one left in the
		// database. Item id 3 then clears every mark for the book.
		list.onContextItemSelected(item(2, 0)); // 删除书签
		assertEquals(1, marks.getAdapter().getCount());
		assertEquals(302, db.getBookMarkListOnlineBook(3, 0).get(0).getChapterid());
		list.onContextItemSelected(item(3, 0)); // 清空书签
		assertEquals(0, marks.getAdapter().getCount());
		assertTrue(db.getBookMarkListOnlineBook(3, 0).isEmpty());
	}

	/** The context-menu item the user picks on row position. */
	private static RoboMenuItem item(int id, final int position) {
		// Overrides getMenuInfo so onContextItemSelected sees an AdapterContextMenuInfo carrying
		// the chosen row position.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}
}
