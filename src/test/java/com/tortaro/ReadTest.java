/*
 * Drives the Read activity under Robolectric against the local BookServer, reading book 3 whose
 * chapters are downloaded into files and rows of DbHelper's database as the reader opens them. The
 * helpers open the activity with the shelf's Intent and wait until read.filePath names the
 * expected chapter file. They also simulate input: taps at fractions of the screen on the page
 * widget, key press pairs, and setting-menu grid items. Each input helper idles the main looper so
 * the work it posts runs before the test asserts. Private fields of the activity and page factory
 * are read by name through ReflectionHelpers. setUp must run before every test, and tearDown
 * destroys any activity that was built and closes the database.
 */
package com.tortaro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixnolio.readhelper.PageFactory;
import com.ixnolio.readhelper.PageWidget;
import com.tortaro.entities.IChapterEntity;
import com.tortaro.entities.ReadSettingEntity;
import com.tortaro.readhelper.DbHelper;
import com.tortaro.server.BookServer;
import com.tortaro.utils.ChangeBackImage;
import com.tortaro.utils.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The reader on book 3 of the server stand-in (chapters 301, 302, 303, all free). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadTest {
	/**
	 * Set by open or directly by a test; tearDown destroys it only when non-null, so a test that
	 * never builds the activity still tears down.
	 */
	ActivityController<Read> controller;
	/**
	 * The activity under test; the helpers read its public fields (filePath, screenWidth,
	 * screenHeight, settingMenu) directly.
	 */
	Read read;

	@Before
	public void setUp() throws Exception {
		// The reader fetches chapters and chapter data from this server, so it starts before any
		// activity is built.
		BookServer.startForTests();
		Application app = RuntimeEnvironment.getApplication();
		// the system's sticky battery broadcast, as on a device
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		// The brightness test expects the seek bar to start at this 120, taken from the system
		// value on first use.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
		// The font test counts from this value: one add gives 41, then two reduces give 39.
		new ReadSettingEntity(app).setFontSize(40); // a chapter takes several pages
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		// Closed after each test, whether or not an activity was opened, so the next test starts
		// with its own handle.
		DbHelper.Instance(RuntimeEnvironment.getApplication()).close();
	}

	/** The Intent the shelf sends. */
	static Intent shelfIntent(int bid, int cid) {
		// bid is the book and cid the chapter; as the tests show, cid 0 opens the first chapter,
		// or with continueread the shelf's saved place, and bname becomes the shelf entry's name.
		return new Intent(RuntimeEnvironment.getApplication(), Read.class).putExtra("bid", bid).putExtra("cid", cid)
				.putExtra("bname", "星海归途").putExtra("continueread", true);
	}

	/**
	 * setup() runs create, start and resume, but the chapter loads asynchronously, so this blocks
	 * until the expected chapter's file is the open one.
	 */
	Read open(Intent intent, int chapter) throws Exception {
		controller = Robolectric.buildActivity(Read.class, intent).setup();
		read = controller.get();
		waitChapter(chapter);
		return read;
	}

	/**
	 * Matches the file name only: chapter 301 needs a filePath ending in "/301.txt", and
	 * Wait.until polls until that holds.
	 */
	void waitChapter(final int chapter) throws Exception {
		Wait.until(() -> read.filePath.endsWith("/" + chapter + ".txt"));
	}

	/**
	 * The activity keeps the page factory private, so it is read by field name; renaming that
	 * field breaks this helper.
	 */
	PageFactory pf() {
		return ReflectionHelpers.getField(read, "pagefactory");
	}

	/**
	 * Read by field name for the same reason; tests use its h to watch auto scroll.
	 */
	PageWidget widget() {
		return ReflectionHelpers.getField(read, "mPageWidget");
	}

	/**
	 * fx and fy are fractions of the screen, so on a screen 1000 wide tap(0.9f, 0.9f) hits x=900,
	 * the right side, which turns forward; 0.1 turns back and the centre opens the menu. The up
	 * event follows 50 ms after the down, making a short tap.
	 */
	void tap(float fx, float fy) {
		long t = SystemClock.uptimeMillis();
		float x = read.screenWidth * fx, y = read.screenHeight * fy;
		widget().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		widget().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Both halves of the press go through the activity's own dispatchKeyEvent, so its key handling
	 * sees a whole press.
	 */
	void key(int code) {
		read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the centre only when the menu isn't already showing, so menu calls in a row don't
	 * toggle it shut. item is the grid position; the tests use 0 font, 1 background, 2 brightness,
	 * 3 night mode, 5 progress, 6 auto scroll and 7 settings.
	 */
	void menu(int item) {
		if (read.settingMenu == null || !read.settingMenu.isShowing())
			tap(0.5f, 0.5f);
		read.settingMenu.gvBody.performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns forward (right tap or volume down) until the chapter's file is open. */
	void forwardTo(int chapter, boolean volume) throws Exception {
		// Capped at 30 turns, so a chapter that never arrives ends the loop and waitChapter then
		// fails instead of looping forever.
		for (int i = 0; i < 30 && !read.filePath.endsWith("/" + chapter + ".txt"); i++) {
			if (volume)
				key(KeyEvent.KEYCODE_VOLUME_DOWN);
			else
				tap(0.9f, 0.9f);
			// After each turn, waits for the loading dialog to close, since a turn into another
			// chapter loads it first and the next input would land mid-load.
			Wait.until(() -> !ReflectionHelpers.<Dialog>getField(read, "dlog").isShowing());
		}
		waitChapter(chapter);
	}

	@Test
	public void anUnknownChapterIsToldAndTheLoadingEnds() throws Exception {
		// Chapter 999 isn't on the server, so open() can't be used here: its wait for 999.txt
		// would never end.
		controller = Robolectric.buildActivity(Read.class, shelfIntent(3, 999)).setup();
		read = controller.get();
		// Two toasts appear, the missing-chapter one and then the download error; waiting for the
		// later one means the first has already shown.
		Wait.until(() -> "下载章节错误，请检查网络后重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("请求章节不存在！"));
		// The loading dialog must also close when loading fails.
		assertFalse(ReflectionHelpers.<Dialog>getField(read, "dlog").isShowing());
	}

	@Test
	public void opensDownloadsCachesAndDrawsTheChapter() throws Exception {
		IChapterEntity later = new IChapterEntity(); // stored by opening it from the catalogue
		later.ID = 302;
		later.BookID = 3;
		later.PreviousChapterId = "301";
		DbHelper.Instance(RuntimeEnvironment.getApplication()).insertChapter(later);
		open(shelfIntent(3, 0), 301); // chapter 0: the first, not the stored one
		// After opening, the latest dialog is the first-use guide shown over the page.
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick(); // a tap closes it
		assertFalse(guide.isShowing());
		assertEquals(301, read.entity.ID);
		String sd = new FileHelper().getSDPATH();
		// Chapters are stored as getSDPATH() + ibook/<book>/<chapter>.txt; more than 100 bytes
		// means real text, not an empty file.
		assertTrue(new File(sd + "ibook/3/301.txt").length() > 100);
		assertTrue(new File(sd + "ibook/3/302.txt").exists()); // auto-download: 2 chapters
		// The row for 301 gets its next-chapter link filled in when it is loaded.
		assertEquals("302", DbHelper.Instance(read).selectChapter(301).NextChapterId);
		// darkPixels samples a quarter of the bitmap, so more than 500 dark samples means text was
		// drawn on the current page bitmap.
		assertTrue("text drawn", darkPixels(read.mCurPageBitmap) > 500);
	}

	@Test
	public void touchesAndVolumeKeysTurnPagesAndCrossChaptersBothWays() throws Exception {
		open(shelfIntent(3, 302), 302);
		tap(0.1f, 0.9f); // left, on the first page: back into 301, not yet downloaded
		waitChapter(301);
		// getBeginPostion is the current page's offset in the chapter text, so above 0 after
		// crossing back means the reader landed on 301's last page, not its first.
		assertTrue("at 301's last page", pf().getBeginPostion() > 0);
		// Volume up turns back one page at a time until the offset reaches 0; 30 presses bound the
		// loop.
		for (int i = 0; i < 30 && pf().getBeginPostion() > 0; i++)
			key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, pf().getBeginPostion());
		// One more turn back on the first page of the first chapter stays put and shows the
		// first-chapter toast.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("已经是第一章", ShadowToast.getTextOfLatestToast());
		// A forward tap from there moves within 301 only.
		tap(0.9f, 0.9f);
		assertTrue(pf().getBeginPostion() > 0);
		assertEquals(301, read.chapterid);
		forwardTo(302, false);
		// Crossing forward lands on the next chapter's first page.
		assertEquals(0, pf().getBeginPostion());
		// Volume down turns forward the same way, reaching 303 by keys.
		forwardTo(303, true);
		// Keeps turning until the last-chapter toast, after which the chapter must still be 303.
		for (int i = 0; i < 30 && !"已经是最后一章".equals(ShadowToast.getTextOfLatestToast()); i++)
			key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("已经是最后一章", ShadowToast.getTextOfLatestToast());
		assertEquals(303, read.chapterid);
	}

	@Test
	public void aStoredLastChapterEndsTheBookWhateverItsEndMark() throws Exception {
		// The stored row marks 303 as the last chapter, and the short file written below means no
		// download is needed and the text fits one page, so the first forward tap reaches the end.
		IChapterEntity last = new IChapterEntity();
		last.ID = 303;
		last.BookID = 3;
		last.PreviousChapterId = "302";
		last.NextChapterId = "lastpage";
		DbHelper.Instance(RuntimeEnvironment.getApplication()).insertChapter(last);
		new FileHelper().WriteFile("ibook/3", "303.txt", new ByteArrayInputStream("终章。".getBytes()));
		open(shelfIntent(3, 303), 303);
		tap(0.9f, 0.9f);
		assertEquals("已经是最后一章", ShadowToast.getTextOfLatestToast());
		// Closed here rather than in tearDown so the second open builds a fresh activity; tearDown
		// then destroys that one.
		controller.pause().stop().destroy();

		last.NextChapterId = null; // unknown: asked of the server, which answers 0
		DbHelper.Instance(RuntimeEnvironment.getApplication()).insertChapter(last);
		open(shelfIntent(3, 303), 303);
		tap(0.9f, 0.9f);
		// With no stored end mark the answer comes from the server, so the toast arrives later and
		// with a different text; the chapter must stay 303.
		Wait.until(() -> "已经达到最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(303, read.chapterid);
	}

	@Test
	public void centreTapOpensTheMenuAndFontSizeSpacingColourApply() throws Exception {
		open(shelfIntent(3, 301), 301);
		// A centre tap shows both the bottom menu and the top bar.
		tap(0.5f, 0.5f);
		assertTrue(read.settingMenu.isShowing());
		assertTrue(read.settingMenuTop.isShowing());
		menu(0);
		assertTrue(read.changeFont.isShowing());
		// 40 from setUp plus one gives 41, and the page paint takes the new size, which shows the
		// pages were laid out again.
		read.changeFont.fontSizeAddButton.performClick();
		assertEquals("41", read.changeFont.fontSize.getText().toString());
		assertEquals(41f, pf().mPaint.getTextSize(), 0f); // laid out again
		read.changeFont.fontSizeReduceButton.performClick();
		read.changeFont.fontSizeReduceButton.performClick();
		assertEquals(39, pf().setting.getFontSize());
		// The spacing bar's progress becomes twice its value in the setting: 15 gives 30.
		read.changeFont.vsSeekBar.setProgress(15);
		assertEquals(30, pf().setting.getVerticalSpacing());
		read.changeFont.colorPickerButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker's view is a LinearLayout whose first child holds the swatches; a touch at (1,
		// 5) hits the first one, black, and OK applies it to both the setting and the paint.
		View swatches = ((LinearLayout) shadowOf(picker).getView()).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		swatches.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0)); // the first: black
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF000000, pf().setting.getTextColor());
		assertEquals(0xFF000000, pf().mPaint.getColor());
		// A second centre tap closes the menu.
		tap(0.5f, 0.5f);
		assertFalse(read.settingMenu.isShowing());
	}

	@Test
	public void backgroundPageTurnModeBrightnessAndNightMode() throws Exception {
		open(shelfIntent(3, 301), 301);
		menu(1);
		// Background 2 also brings text colour 2 from ChangeBackImage.fontClolors, so background
		// and text colour change together.
		read.changeBackImage.gallery.performItemClick(null, 2, 2);
		assertEquals(2, pf().setting.getBackgroudImage());
		assertEquals(ChangeBackImage.fontClolors[2], pf().setting.getTextColor());
		// The style1 radio button sets page-turn mode 1.
		read.changeBackImage.radioGroup.check(R.id.style1);
		assertEquals(1, pf().setting.getChangePage());
		menu(2);
		assertEquals(120, read.changeBrightness.brightnesssSeekBar.getProgress()); // the system's, taken on first use
		read.changeBrightness.brightnesssSeekBar.setProgress(200);
		assertEquals(200, pf().setting.getBrightness());
		// Brightness 200 becomes the window's screenBrightness of 200/255, about 0.78.
		assertEquals(200 / 255f, read.getWindow().getAttributes().screenBrightness, 0.01f);
		// The pixel at x=2 mid-height lies in the margin, so it shows the page's background colour
		// rather than text.
		int day = read.mCurPageBitmap.getPixel(2, read.screenHeight / 2);
		menu(3);
		assertTrue(pf().setting.IsOnNightMode());
		// While night mode is on, the item's title switches to the day label.
		assertEquals("日间", read.settingMenu.tabTitleList[3]);
		assertNotEquals(day, read.mCurPageBitmap.getPixel(2, read.screenHeight / 2));
		// Toggling night mode off restores exactly the same pixel.
		menu(3);
		assertFalse(pf().setting.IsOnNightMode());
		assertEquals(day, read.mCurPageBitmap.getPixel(2, read.screenHeight / 2));
	}

	@Test
	public void progressSliderAndJumpDialog() throws Exception {
		open(shelfIntent(3, 301), 301);
		menu(5);
		// Progress 50 moves to roughly half the chapter: an offset strictly between 0 and the text
		// length.
		read.changeProgress.progressSeekBar.setProgress(50);
		int half = pf().getBeginPostion();
		assertTrue(half > 0 && half < pf().getBufLen());
		assertTrue(read.changeProgress.progressText.getText().toString().endsWith("%"));
		jump("abc"); // not a number: ignored
		assertEquals(half, pf().getBeginPostion());
		// Jumping to 0 returns to the start, and the label reads 0%.
		jump("0");
		assertEquals(0, pf().getBeginPostion());
		assertEquals("0%", read.changeProgress.progressText.getText().toString());
	}

	/**
	 * The jump dialog's view is an EditText; the percent is typed and confirmed, and idling lets
	 * the jump apply before the caller asserts.
	 */
	private void jump(String percent) {
		read.changeProgress.jumpButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(percent);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void autoScrollStartsAndBackStopsIt() throws Exception {
		open(shelfIntent(3, 301), 301);
		menu(6);
		assertEquals("自动滚屏开始,开启屏幕常亮", ShadowToast.getTextOfLatestToast());
		// Item 6 starts the timer and keeps the screen on.
		assertTrue(read.timerIsRuning);
		Wait.until(() -> widget().h > 2); // the next page is revealed line by line
		// Back while scrolling stops the timer instead of leaving the book, so the activity
		// doesn't finish.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("自动滚屏停止", ShadowToast.getTextOfLatestToast());
		assertFalse(read.timerIsRuning);
		assertFalse(read.isFinishing());
	}

	@Test
	public void autoScrollReachingTheBookEndStopsWithTheEndToast() throws Exception {
		new ReadSettingEntity(RuntimeEnvironment.getApplication()).setAutoPlayTime(1); // a page a second
		open(shelfIntent(3, 303), 303);
		// Turns forward until the last-chapter toast, then one page back, so auto scroll has one
		// page to cross before the end.
		for (int i = 0; i < 30 && !ShadowToast.showedToast("已经是最后一章"); i++)
			tap(0.9f, 0.9f);
		tap(0.1f, 0.9f); // the page before the last
		// Clears earlier toasts, so showedToast below can only match one raised by auto scroll.
		ShadowToast.reset();
		menu(6);
		// Auto scroll stops itself at the end of the book.
		Wait.until(() -> !read.timerIsRuning);
		assertTrue(ShadowToast.showedToast("已经是最后一章"));
	}

	@Test
	public void settingsScreenIsAppliedOnReturn() throws Exception {
		open(shelfIntent(3, 301), 301);
		menu(7);
		// Item 7 starts SettingActivity; the test runs it by hand with that same Intent.
		Intent it = shadowOf(read).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), it.getComponent().getClassName());
		// Paused and stopped but not destroyed, so restart then resume runs the reader's return
		// path, which reads the settings back.
		controller.pause().stop();
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, it).setup();
		((CheckBox) settings.get().findViewById(R.id.setting_volumekey)).performClick();
		((CheckBox) settings.get().findViewById(R.id.setting_battery)).performClick();
		settings.pause().stop().destroy();
		controller.restart().resume();
		assertEquals(1, pf().setting.getBatteryDisplay());
		key(KeyEvent.KEYCODE_VOLUME_DOWN); // volume keys no longer turn pages
		assertEquals(0, pf().getBeginPostion());
	}

	@Test
	public void bookmarkIconAddsThenRemovesTheMark() throws Exception {
		open(shelfIntent(3, 301), 301);
		// One page forward, so the mark is saved past the start of the chapter.
		tap(0.9f, 0.9f);
		tap(0.5f, 0.5f);
		View mark = read.settingMenuTop.getContentView().findViewById(R.id.booksetting_top_bookmark);
		mark.performClick();
		assertEquals("成功加入书签", ShadowToast.getTextOfLatestToast());
		DbHelper db = DbHelper.Instance(read);
		int pos = pf().getBeginPostion();
		// The saved mark carries this book, this chapter and the page's offset.
		assertEquals(pos, db.getBookMarkListOnlineBook(3, 301).get(0).getPos());
		controller.pause().stop().destroy();
		open(shelfIntent(3, 301).putExtra("pos", pos), 301); // as the catalogue's 书签 tab opens it
		// The ribbon bitmap's centre pixel must appear on the page at its drawn spot: 6 pixels in
		// from the right edge, just below the status bar.
		Bitmap ribbon = ReflectionHelpers.getField(pf(), "m_bookMark");
		assertEquals("ribbon drawn", ribbon.getPixel(ribbon.getWidth() / 2, ribbon.getHeight() / 2),
				read.mCurPageBitmap.getPixel(read.screenWidth - 6 - ribbon.getWidth() / 2, pf().getSbarHeight() + ribbon.getHeight() / 2));
		tap(0.5f, 0.5f);
		// Tapping the icon again on the marked page removes the mark.
		read.settingMenuTop.getContentView().findViewById(R.id.booksetting_top_bookmark).performClick();
		assertTrue(db.getBookMarkListOnlineBook(3, 0).isEmpty());
	}

	@Test
	public void backAsksToShelveAndTheSavedPlaceReopens() throws Exception {
		open(shelfIntent(3, 302), 302);
		tap(0.9f, 0.9f);
		final int pos = pf().getBeginPostion();
		// Back outside auto scroll asks whether to put the book on the shelf; btn_ok accepts, and
		// the activity finishes.
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.findViewById(R.id.btn_ok).performClick();
		Wait.until(() -> read.isFinishing());
		// The shelf row keeps the page offset and the name passed as bname.
		assertEquals(pos, DbHelper.Instance(read).getBookShelf(3).getPos());
		assertEquals("星海归途", DbHelper.Instance(read).getBookShelf(3).getBookname());
		controller.pause().stop().destroy();
		open(shelfIntent(3, 0), 302); // continueread: the shelf's place
		assertEquals(pos, pf().getBeginPostion());
		// By now the app-wide flag saying the shelf changed is set.
		assertTrue(MApplication.isBookshelfChange);
	}

	/**
	 * Samples every second row and column, a quarter of the pixels, and counts those whose lowest
	 * colour byte, the blue channel, is below 0x60.
	 */
	static int darkPixels(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2)
				if ((b.getPixel(x, y) & 0xFF) < 0x60)
					n++;
		return n;
	}
}
