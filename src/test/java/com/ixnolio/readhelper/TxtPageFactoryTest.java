/*
 * Tests the text pager under Robolectric with native graphics, at a 480×800 page, against a
 * 40-paragraph chapter written to a fresh temp file before each test. The tests read and set the
 * factory's fields directly: each stores pageDown's lines into m_lines itself before reading
 * positions or paging on. The walk helper pages from start to end and checks each line's width,
 * the line count and line starts. The other tests check whole-text coverage, paging back without
 * history, jumping by progress, redrawing after the bitmaps are recycled, and GBK detection.
 */
package com.ixnolio.readhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tortaro.entities.ReadSettingEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TxtPageFactoryTest {
	private TxtPageFactory factory;
	private String text;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The 480×800 size is the same as the bitmap in the redraw test, where the bookmark is
		// sampled at x = 480 − 6 − half its width.
		factory = new TxtPageFactory(context, 480, 800, new ReadSettingEntity(context), 0);
		StringBuilder sb = new StringBuilder();
		// substring(i % 6) keeps 6, 5, 4, 3, 2, then 1 characters and then starts again at 6 (i =
		// 3 keeps the last three), so paragraphs differ in length and break at different points.
		for (int i = 0; i < 40; i++)
			sb.append("第").append(i).append("段，").append("很多很多很多".substring(i % 6)).append("他说：“好！”然后又说了很多话，一句接着一句，没有停下来的意思。\n\n");
		text = sb.toString();
		factory.openBook(write(text, "UTF-8"));
	}

	/**
	 * Writes s in the given charset and returns the path, so the same text can be opened as UTF-8
	 * or as GBK.
	 */
	private String write(String s, String charset) throws Exception {
		File f = File.createTempFile("chapter", ".txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes(charset));
		out.close();
		return f.getPath();
	}

	// Walks every page and returns the page starts.
	private List<Integer> walk(StringBuilder all) throws Exception {
		List<Integer> starts = new ArrayList<Integer>();
		// The first page is loaded by hand. The loop then records each start before nextPage and
		// stops as soon as isLastPage reports true.
		factory.m_lines = factory.pageDown();
		while (!factory.isLastPage()) {
			starts.add(factory.getBeginPostion());
			assertTrue(factory.m_lines.size() <= factory.mLineCount);
			for (String line : factory.m_lines) {
				// A line must fit the visible width, as measured with the factory's own paint.
				assertTrue(line, factory.mPaint.measureText(line) <= factory.mVisibleWidth);
				if (line.length() > 0)
					assertFalse(line, TextBroker.isPunctuation(line.charAt(0)));
				// Ideographic spaces (U+3000) are removed because the factory puts them before
				// paragraphs, as the GBK test's first line shows.
				all.append(line.replace("\u3000", ""));
			}
			factory.nextPage();
		}
		return starts;
	}

	@Test
	public void pagesFitWidthAndLinesAndKeepAllText() throws Exception {
		assertEquals("UTF-8", factory.getCharsetName());
		StringBuilder all = new StringBuilder();
		assertTrue(walk(all).size() > 3);
		// Comparing with the source minus all whitespace shows that paging neither dropped nor
		// repeated text, wherever it broke lines.
		assertEquals(text.replaceAll("\\s", ""), all.toString());
		assertEquals(100, factory.getProgress());
	}

	@Test
	public void pageUpWithoutHistoryFindsEachPageStart() throws Exception {
		List<Integer> starts = walk(new StringBuilder());
		for (int i = starts.size() - 1; i > 0; i--) {
			// Clearing pageStack makes prePage find the previous start from the text, not from
			// stored starts. Each step back, from the last recorded page down to the second, must
			// land on the start that walk saw.
			factory.pageStack.clear();
			factory.prePage();
			assertEquals(starts.get(i - 1).intValue(), factory.getBeginPostion());
		}
	}

	@Test
	public void setProgressLandsOnACharacter() throws Exception {
		factory.m_lines = factory.pageDown();
		assertEquals(0, factory.getProgress());
		factory.setProgress(51);
		factory.clearLines();
		factory.m_lines = factory.pageDown();
		// A tolerance of one point allows for the jump snapping to a whole character. A U+FFFD in
		// the first line would mean the page began inside a multi-byte UTF-8 character.
		assertEquals(51, factory.getProgress(), 1);
		assertFalse(factory.m_lines.get(0).contains("\uFFFD"));
	}

	@Test
	public void recycledBitmapsAreMadeAgainToDrawThePageAndItsBookmark() throws Exception {
		// With both bitmaps recycled, onDraw has to build them again. The bookmark's centre pixel
		// must then appear 6 px in from the right edge, at the ribbon's mid-height.
		factory.recycleBitmap();
		Bitmap page = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		factory.onDraw(new Canvas(page), true);
		Bitmap ribbon = ReflectionHelpers.getField(factory, "m_bookMark");
		assertEquals(ribbon.getPixel(ribbon.getWidth() / 2, ribbon.getHeight() / 2),
				page.getPixel(480 - 6 - ribbon.getWidth() / 2, ribbon.getHeight() / 2));
	}

	@Test
	public void gbkFileIsDetected() throws Exception {
		// The same text saved as GBK must be detected as GBK and decode to the same first
		// paragraph, after the two ideographic spaces.
		factory.openBook(write(text, "GBK"));
		assertEquals("GBK", factory.getCharsetName());
		factory.m_lines = factory.pageDown();
		assertTrue(factory.m_lines.get(0).startsWith("\u3000\u3000第0段，很多很多很多他说"));
	}
}
