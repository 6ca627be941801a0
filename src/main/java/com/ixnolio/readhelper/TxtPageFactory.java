package com.ixnolio.readhelper;

import android.content.Context;

import com.tortaro.entities.ReadSettingEntity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Pages a text file. The file is mapped and pages are byte ranges of it: a paragraph ends at a
 * newline, blank paragraphs are skipped, a paragraph starts indented, and "" in the lines marks
 * the gap between two paragraphs on one page ("" only with a line after it, never first).
 * Lines are broken where the text meets the visible width, and moved back when the next line
 * would start with punctuation (TextBroker), so pageUp can lay a paragraph out again from its
 * start and meet the same line breaks.
 */
public class TxtPageFactory extends PageFactory {
	private static final String INDENT = "\u3000\u3000";

	public TxtPageFactory(Context context, int w, int h, ReadSettingEntity setting, int sbar) {
		super(context, w, h, setting, sbar);
	}

	@Override
	public void openBook(String strFilePath) throws IOException {
		book_file = new File(strFilePath);
		RandomAccessFile raf = new RandomAccessFile(book_file, "r");
		try {
			m_mbBufLen = (int) raf.length();
			m_mbBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, m_mbBufLen);
		} finally {
			raf.close();
		}
		getCharset();
		m_mbBufBegin = 0;
		m_mbBufEnd = 0;
		m_lines.clear();
		pageStack.clear();
	}

	// A BOM names UTF-16 (or UTF-8); otherwise UTF-8 when the head is valid UTF-8, else GBK.
	@Override
	protected void getCharset() {
		if (byteAt(0) == 0xFF && byteAt(1) == 0xFE) {
			charsetName = "UTF-16LE";
		} else if (byteAt(0) == 0xFE && byteAt(1) == 0xFF) {
			charsetName = "UTF-16BE";
		} else {
			ByteBuffer head = m_mbBuf.duplicate();
			head.limit(Math.min(m_mbBufLen, 8192));
			boolean bad = Charset.forName("UTF-8").newDecoder().decode(head, CharBuffer.allocate(8192), false).isError();
			charsetName = bad ? "GBK" : "UTF-8";
		}
	}

	@Override
	protected Vector<String> pageDown() throws UnsupportedEncodingException {
		Vector<String> lines = new Vector<String>();
		if (m_mbBuf == null)
			return lines;
		if (m_mbBufBegin == m_mbBufEnd)
			m_mbBufBegin = m_mbBufEnd = align(m_mbBufEnd);
		int pos = m_mbBufEnd;
		while (pos < m_mbBufLen && lines.size() < mLineCount) {
			int end = paraEnd(pos);
			Vector<String> pl = new Vector<String>();
			Vector<Integer> starts = new Vector<Integer>();
			layout(pos, end, mLineCount + 1, pl, starts);
			if (pl.isEmpty()) {
				pos = end;
				continue;
			}
			if (!lines.isEmpty()) {
				if (lines.size() + 2 > mLineCount)
					break;
				lines.add("");
			}
			int n = Math.min(pl.size(), mLineCount - lines.size());
			lines.addAll(pl.subList(0, n));
			pos = n < pl.size() ? starts.get(n) : end;
		}
		// blank paragraphs after the page belong to it, so the last page ends at the file's end
		while (pos < m_mbBufLen && blank(text(pos, paraEnd(pos))))
			pos = paraEnd(pos);
		m_mbBufEnd = pos;
		return lines;
	}

	// Lays out the text before m_mbBufBegin backwards, one paragraph at a time, and keeps the
	// last mLineCount lines: their first line is the previous page's start.
	@Override
	protected Vector<String> pageUp() throws UnsupportedEncodingException {
		Vector<String> lines = new Vector<String>();
		Vector<Integer> starts = new Vector<Integer>();
		int pos = align(m_mbBufBegin);
		while (pos > 0 && lines.size() <= mLineCount) {
			int start = paraStart(pos);
			Vector<String> pl = new Vector<String>();
			Vector<Integer> ps = new Vector<Integer>();
			layout(start, pos, Integer.MAX_VALUE, pl, ps);
			if (!pl.isEmpty() && !lines.isEmpty()) {
				pl.add("");
				ps.add(pos);
			}
			lines.addAll(0, pl);
			starts.addAll(0, ps);
			pos = start;
		}
		boolean fromTop = pos <= 0 && lines.size() <= mLineCount;
		while (lines.size() > mLineCount || (!lines.isEmpty() && lines.get(0).length() == 0)) {
			lines.remove(0);
			starts.remove(0);
		}
		m_mbBufBegin = m_mbBufEnd = fromTop || lines.isEmpty() ? 0 : starts.get(0);
		return lines;
	}

	// Breaks the text of [from, to) into at most max lines; starts gets each line's byte offset.
	private void layout(int from, int to, int max, Vector<String> lines, Vector<Integer> starts)
			throws UnsupportedEncodingException {
		String para = text(from, to);
		int a = 0, b = para.length();
		while (a < b && isSpace(para.charAt(a)))
			a++;
		while (b > a && isSpace(para.charAt(b - 1)))
			b--;
		if (a == b)
			return;
		String indent = from == 0 || isNewline(from - unit()) ? INDENT : "";
		String s = indent + para.substring(a, b);
		int pos = from + bytes(para.substring(0, a));
		int i = 0;
		while (i < s.length() && lines.size() < max) {
			int j = i + Math.max(1, mPaint.breakText(s, i, s.length(), true, mVisibleWidth, null));
			int next;
			while (true) {
				next = j;
				while (next < s.length() && isSpace(s.charAt(next)))
					next++;
				if (next >= s.length() || j <= i + 1
						|| !(TextBroker.isPunctuation(s.charAt(next)) || Character.isLowSurrogate(s.charAt(j))))
					break;
				j--;
			}
			lines.add(s.substring(i, j));
			starts.add(pos);
			pos += bytes(s.substring(Math.max(i, indent.length()), Math.max(next, indent.length())));
			i = next;
		}
	}

	// Moves pos off the middle of a character (setProgress lands anywhere).
	private int align(int pos) {
		pos = Math.max(0, Math.min(pos, m_mbBufLen));
		if (unit() == 2)
			return pos & ~1;
		if ("UTF-8".equals(charsetName)) {
			while (pos < m_mbBufLen && (byteAt(pos) & 0xC0) == 0x80)
				pos++;
			return pos;
		}
		int i = paraStart(pos);
		while (i < pos)
			i += byteAt(i) >= 0x81 ? 2 : 1;
		return Math.min(i, m_mbBufLen);
	}

	// The end of the paragraph at pos, after its newline.
	private int paraEnd(int pos) {
		while (pos < m_mbBufLen) {
			boolean nl = isNewline(pos);
			pos += unit();
			if (nl)
				break;
		}
		return Math.min(pos, m_mbBufLen);
	}

	// The start of the paragraph that holds the character before pos.
	private int paraStart(int pos) {
		int i = pos - 2 * unit();
		while (i >= 0 && !isNewline(i))
			i -= unit();
		return Math.max(i + unit(), 0);
	}

	private boolean isNewline(int i) {
		if ("UTF-16LE".equals(charsetName))
			return byteAt(i) == 10 && byteAt(i + 1) == 0;
		if ("UTF-16BE".equals(charsetName))
			return byteAt(i) == 0 && byteAt(i + 1) == 10;
		return byteAt(i) == 10;
	}

	private int unit() {
		return charsetName.startsWith("UTF-16") ? 2 : 1;
	}

	private int byteAt(int i) {
		return i >= 0 && i < m_mbBufLen ? m_mbBuf.get(i) & 0xFF : -1;
	}

	private String text(int from, int to) throws UnsupportedEncodingException {
		byte[] bs = new byte[to - from];
		ByteBuffer buf = m_mbBuf.duplicate();
		buf.position(from);
		buf.get(bs);
		return new String(bs, charsetName);
	}

	private int bytes(String s) throws UnsupportedEncodingException {
		return s.getBytes(charsetName).length;
	}

	private boolean isSpace(char c) {
		return isWhitespace(c) || c == '\uFEFF';
	}

	private boolean blank(String s) {
		for (int i = 0; i < s.length(); i++)
			if (!isSpace(s.charAt(i)))
				return false;
		return true;
	}
}
