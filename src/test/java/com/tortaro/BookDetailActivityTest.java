/*
 * Drives the book detail screen against the test book server, which is started before each test.
 * Book 1 must show its name, author and intro, and start the reader and the catalogue with the
 * right extras. Its comment list loads more rows on scrolling and reloads on pull-down. Book 3
 * shows the no-comments view. An unreachable base URL shows the error view, and tapping it
 * retries. open keeps its controller so tearDown can destroy the activity.
 */
package com.tortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pullrefresh.PullToRefreshListView;
import com.tortaro.comp.Common;
import com.tortaro.server.BookServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
    private ActivityController<BookDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        BookServer.startForTests();
    }

    @After
    public void tearDown() {
        // Destroys the activity that open made last. The empty-book test destroys its first
        // activity itself before it opens a second.
        controller.pause().stop().destroy();
    }

    private BookDetailActivity open(int bid) {
        controller = Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("bid", bid)).setup();
        return controller.get();
    }

    private static PullToRefreshListView pull(BookDetailActivity a) {
        // The pull-to-refresh list is taken as child 0 of the container.
        return (PullToRefreshListView) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0);
    }

    @Test
    public void showsTheBookAndOpensReaderAndCatalogue() throws Exception {
        BookDetailActivity a = open(1);
        TextView name = a.findViewById(R.id.tvName);
        // Book data arrives after setup, so the name is awaited before any field is read.
        Wait.until(() -> name.length() > 0);
        assertEquals("青石巷", name.getText().toString());
        assertEquals("作者：林晚舟", ((TextView) a.findViewById(R.id.tvAuthor)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tvIntro)).getText().toString().startsWith("江南小城"));

        a.findViewById(R.id.btnRead).performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(Read.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("bid", -1));
        // The reader gets chapter id 0 and continueread false from this screen.
        assertEquals(0, read.getIntExtra("cid", -1));
        assertEquals("青石巷", read.getStringExtra("bname"));
        assertTrue(read.getStringExtra("cover").endsWith("/cover/1.png"));
        assertFalse(read.getBooleanExtra("continueread", true));

        a.findViewById(R.id.btnCatalog).performClick();
        Intent catalogue = shadowOf(a).getNextStartedActivity();
        assertEquals(BookMarkAndContent.class.getName(), catalogue.getComponent().getClassName());
        assertEquals(1, catalogue.getIntExtra("bid", -1));
        assertEquals("青石巷", catalogue.getStringExtra("bname"));
    }

    @Test
    public void commentsLoadPageByPageAndPullDownReloads() throws Exception {
        BookDetailActivity a = open(1);
        PullToRefreshListView pull = pull(a);
        ListView list = pull.getRefreshableView();
        // The first load shows 10 comments. Selecting row 9 scrolls to the end, which loads the
        // rest, 12 in all for book 1.
        Wait.until(() -> list.getCount() == 10);

        list.setSelection(9);
        Wait.until(() -> list.getCount() == 12);

        list.setSelection(0);
        // A pull only starts from the top of the list, so the test waits until the list cannot
        // scroll up.
        Wait.until(() -> !list.canScrollVertically(-1));

        long t = SystemClock.uptimeMillis();
        // A press at y 10, dragged to 200 and released at 300, pulls far enough to refresh. The
        // refresh loads only the first page again, so the count drops back to 10.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        Wait.until(() -> list.getCount() == 10);
    }

    @Test
    public void emptyBookAndDeadServerShowTheirViews() throws Exception {
        BookDetailActivity a = open(3);
        View noData = a.findViewById(R.id.no_data);
        Wait.until(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("暂无评论", ((TextView) a.findViewById(R.id.tvHint)).getText().toString());
        // Destroyed here so that open can build a second controller, which tearDown then destroys.
        controller.pause().stop().destroy();

        // baseUrl is a private static field of Common. Pointing it at port 1 on loopback makes
        // every request fail, so the error view comes up.
        Field url = Common.class.getDeclaredField("baseUrl");
        url.setAccessible(true);
        url.set(null, "http://127.0.0.1:1/");
        BookDetailActivity b = open(1);
        View error = b.findViewById(R.id.error);
        Wait.until(() -> error.getVisibility() == View.VISIBLE);

        // The real address from resources is put back before the tap, so the retry succeeds. It
        // ends with 10 rows and the container shown again.
        url.set(null, b.getString(R.string.server_url));
        error.performClick();
        ListView list = pull(b).getRefreshableView();
        Wait.until(() -> list.getCount() == 10 && b.findViewById(R.id.container).isShown());
    }
}
