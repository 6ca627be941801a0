/*
 * Lays out and draws one page of a chapter's text onto an Android Canvas: the background, an
 * optional book cover page, the chapter title on the chapter's first page, justified body lines,
 * and a header and footer with book name, chapter name, time, percent read and battery. Subclasses
 * supply openBook, pageDown and pageUp, which fill m_lines from the text between m_mbBufBegin and
 * m_mbBufEnd. The navigation methods move those two offsets and push each page start onto
 * pageStack, so going back reuses the exact earlier page boundary. After a settings change,
 * initSetting must run again: it recomputes the metrics, redraws the background and drops the
 * current layout, so the next onDrawText calls pageDown afresh.
 */
package com.tortaro.readhelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.tortaro.R;
import com.tortaro.entities.ReadSettingEntity;
import com.tortaro.utils.CFun;
import com.tortaro.utils.ImageUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

/**
 * 书页信息
 */
public abstract class PageFactory {
    /**
     * Begin and end bound the text shown on the current page, and the length is the end of the
     * whole buffer. They are only moved together with pageStack so that the stack keeps holding
     * earlier page starts.
     */
    protected int m_mbBufLen = 0; // 缓冲区长度
    protected int m_mbBufBegin = 0; // 缓冲区开始位置
    protected int m_mbBufEnd = 0; // 缓冲区结束位置
    private Bitmap m_book_bg = null;
    private int sbarHeight = 0;
    /**
     * 页面行信息
     */
    protected Vector<String> m_lines = new Vector<String>();
    /**
     * Set by prePage and nextPage when navigation hits the buffer's start or end. They are
     * separate from isFirstPage, which only controls whether the chapter title is drawn.
     */
    protected boolean m_isfirstPage, m_islastPage;
    protected int mLineCount; // 每页可以显示的行数
    /**
     * 屏幕的宽和高
     */
    protected int mWidth, mHeight; // 屏幕宽度和高度
    private DecimalFormat df = new DecimalFormat("##.##");
    private int mVisibleHeight; // 绘制内容的高
    protected int mVisibleWidth; // 绘制内容的宽
    protected Context mContext;

    protected Paint mPaint;

    /**
     * nextPage pushes the start of the page it leaves. prePage pops it, and only falls back to
     * pageUp when the stack is empty.
     */
    protected Stack<Integer> pageStack = new Stack<Integer>(); // 用于存储每一页的首地址
    protected String charsetName;
    /**
     * Read by getlastPageBottomHeight to tell text lines from empty paragraph-gap lines in
     * m_lines.
     */
    protected int wordLineCount;// 每页含多少行完整文字；
    protected int lineHeight = 0;
    private Paint infoPaint;//信息画笔（底部信息）
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.SIMPLIFIED_CHINESE);// 时间格式
    public int level;//当前电量
    public ReadSettingEntity setting;
    private String chapterName, bookName;// 章节名称
    private boolean isFirstPage = true;//是否此章节第一页
    private int cFontSize = 60;//章节标题文字大小
    private int cSignleWidth;//章节标题文字宽度
    private int cSingleCount;//章节标题文字每行数

    private int infoFontPs;
    /**
     * The full drawable height before room is reserved for a chapter title. isShowChapterName
     * derives mVisibleHeight from it.
     */
    private int mVisibleHeightTemp;//页面可显示高度
    private boolean isFirstChapter;//是否为第一章
    /**
     * isShowBookPage requests the cover page of the first chapter. isBookPage reports that
     * onDrawText actually drew it.
     */
    private boolean isShowBookPage;//是否显示书籍信息页
    private boolean isBookPage;//是否出于书籍信息页
    private String author;
    private int bookFontSize;
    private int bgResId = R.drawable.reading_bg_4;

    /**
     * Needs a non-null setting, because initSetting reads it at once. Info text is fixed at 12sp
     * and the cover title at 32sp, converted to pixels once here.
     */
    public PageFactory(Context context, int width, int height, ReadSettingEntity setting, int statusHeight) {
        mWidth = width;
        mHeight = height;
        this.mContext = context;
        this.setting = setting;
        sbarHeight = statusHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStrokeWidth(4);
        infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoPaint.setTextAlign(Paint.Align.LEFT);
        infoFontPs = CFun.sp2px(mContext, 12F);
        infoPaint.setTextSize(infoFontPs);
        bookFontSize = CFun.sp2px(mContext, 32F);
        initSetting();

        // UTF-8 编码的不换行空格
        final byte[] bytes = new byte[]{-62, -96};
        // If decoding fails, UTF8_SPACE keeps the char default of zero, and isWhitespace then also
        // matches that char.
        try {
            UTF8_SPACE = new String(bytes, "UTF-8").charAt(0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void initSetting() {
        mPaint.setTextSize(setting.fontSize);
        mPaint.setColor(setting.textColor);
        infoPaint.setColor(setting.infoTextColor);
        // Subtracts the margin on both sides. For example, a width of 1080 with margin 40 gives
        // 1000.
        mVisibleWidth = mWidth - (setting.marginWidth << 1);//宽度实际
        lineHeight = setting.fontSize + (setting.verticalSpacing);//行高实际
        mVisibleHeightTemp = mHeight - (setting.marginBottom + setting.marginTop) - sbarHeight;//高度实际
        cFontSize = setting.fontSize + 10;//章节标题文字大小
        createBg();
        m_lines.clear();
        pageStack.clear();
        // Collapsing the end onto the begin and clearing the lines makes the next draw lay out
        // again from the current page start with the new metrics. Stored page starts would no
        // longer match the new line breaks, so the stack is cleared too.
        m_mbBufEnd = m_mbBufBegin;
    }

    /**
     * Reuses the existing bitmap unless it is missing or recycled. On OutOfMemoryError it leaves
     * the field null and returns, and onDrawText calls this again on the next draw.
     */
    public void createBg() {
        if (m_book_bg == null || m_book_bg.isRecycled()) {
            try {
                m_book_bg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                m_book_bg = null;
                System.gc();
                return;
            }
        }

        int resId;
        if (setting.IsOnNightMode()) {
            resId = R.color.read_bg;
        } else {
            resId = setting.backgroudImage;
            // Any id that getColor cannot resolve falls back to the default drawable.
            if (resId != R.drawable.reading_bg_4) {
                try {
                    mContext.getResources().getColor(resId);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    resId = R.drawable.reading_bg_4;
                }
            }
        }
        bgResId = resId;
        if (resId != R.drawable.reading_bg_4) {
            Canvas bgcanvas = new Canvas(m_book_bg);
            bgcanvas.drawColor(mContext.getResources().getColor(resId));
        } else {
            Bitmap bmp = ImageUtil.getImageFromResource(mContext, resId, 0, 0);
            if (bmp == null)
                return;
            Canvas bgcanvas = new Canvas(m_book_bg);
            if (bmp.getHeight() > 300) {//图片如果大于300 直接拉伸
                bgcanvas.drawBitmap(bmp, null, new Rect(0, 0, mWidth, mHeight), null);
            } else {//否则循环平铺填充
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                // Ceiling division so that the tiles cover the edge. For example, a 1080 screen
                // with 256-px tiles gives (1080+255)/256 = 5 columns.
                int x = (mWidth + width - 1) / width;
                int y = (mHeight + height - 1) / height;

                for (int i = 0; i < y; i++) {
                    for (int j = 0; j < x; j++) {
                        bgcanvas.drawBitmap(bmp, width * j, height * i, null);
                    }
                }
            }

            // The source bitmap is only needed while painting, because the result now lives in
            // m_book_bg.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
    }

    private static final char[] Punctuations = new char[]{',', '。', '，', '"', '.', ':', '*', '/', '!', '<', '>', '“', '”', '-', '?', '？'};

    /**
     * 是否包含标点符号
     */
    public static boolean containPunctuation(char c) {
        for (char c1 : Punctuations) {
            if (c == c1) {
                return true;
            }
        }
        return false;
    }

    protected final static String AddSpaceString = "        ";
    private char UTF8_SPACE;

    protected boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || c == UTF8_SPACE;
    }

    /**
     * True for whitespace, ASCII letters and digits, and the listed punctuation. These characters
     * keep their measured width when a line is justified, while other characters share the spare
     * width.
     */
    protected boolean isNotChinese(char ch) {
        return isWhitespace(ch) || PageFactory.getCharType(ch) || containPunctuation(ch);
    }

    /**
     * 判断是否为数字或字母
     */
    protected static boolean getCharType(char c) {
        if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return true;
        }
        return false;
    }

    protected String getCharsetName() {
        return charsetName;
    }

    //章节名称是否显示
    protected void isShowChapterName() {
        if (m_mbBufBegin > 0 || CFun.StrIsEmpty(chapterName)) {
            isFirstPage = false;
            mVisibleHeight = mVisibleHeightTemp;
        } else {
            isFirstPage = true;

            mPaint.setTextSize(cFontSize);
            cSignleWidth = (int) mPaint.measureText("静");
            cSingleCount = (mVisibleWidth / cSignleWidth);
            int cLineCount = (int) Math.ceil((double) chapterName.length() / cSingleCount);
            mVisibleHeight = mVisibleHeightTemp - (((cFontSize + (cFontSize >> 1)) * cLineCount) - (cFontSize >> 1) + 100);
            mPaint.setTextSize(setting.fontSize);

        }

        mLineCount = mVisibleHeight / lineHeight; // 可显示的行数
    }

    public void onDrawText(Canvas canvas) {
        int y;
        if (m_book_bg == null) {
            createBg();
        }
        if (m_book_bg != null) {
            canvas.drawBitmap(m_book_bg, 0f, 0f, null);
        }

        //首页画书籍信息
        if (isFirstChapter && isShowBookPage) {
            isBookPage = true;
            mPaint.setTextSize(bookFontSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            int bigSpace = bookFontSize >> 1;
            int textWidth = (int) mPaint.measureText("静");
            int numPerLine = mWidth * 9 / 10 / textWidth;
            int lines = (int) Math.ceil((double) bookName.length() / numPerLine);
            // For example, bookFontSize 96 gives bigSpace 48, and 2 lines give 24 + 144*2 = 312
            // px.
            int contentHeight = (bigSpace >> 1) + (bookFontSize + bigSpace) * lines;//求出所有行的总高度
            int marginTop = (mHeight - contentHeight) >> 1;
            int w = (mWidth) >> 1;//横向中心
            y = marginTop + bigSpace;
            for (int start = 0, length = bookName.length(); start < length; ) {
                if (start > 0) {
                    y += bookFontSize + bigSpace;
                }
                int end = start + numPerLine;
                if (end >= length) {
                    canvas.drawText(bookName.substring(start), w, y, mPaint);
                } else {
                    canvas.drawText(bookName.substring(start, end), w, y, mPaint);
                }
                start = end;
            }
            if (CFun.StrIsNotEmpty(author)) {
                mPaint.setTextSize(bigSpace);
                canvas.drawText(author, w, y + bookFontSize, mPaint);
            }
            mPaint.setTextSize(setting.fontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);

            return;
        }


        //当前页没有内容时解析

        if (m_lines.size() == 0) {
            try {
                m_lines = pageDown();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (m_lines.size() == 0) {
            return;
        }


        //章节信息
        if (isFirstPage && !CFun.StrIsEmpty(chapterName)) {
            mPaint.setTextSize(cFontSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            y = setting.marginTop + sbarHeight + cFontSize + 25;
            for (int start = 0, length = chapterName.length(); start < length; ) {
                if (start > 0) {
                    y = y + cFontSize + (cFontSize >> 1);
                }
                int end = start + cSingleCount;
                if (end >= length) {
                    canvas.drawText(chapterName.substring(start), setting.marginWidth + mVisibleWidth / 2, y, mPaint);
                } else {
                    canvas.drawText(chapterName.substring(start, end), setting.marginWidth + mVisibleWidth / 2, y, mPaint);
                }
                start = end;
            }
            mPaint.setTextSize(setting.fontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
        }
        //内容
        y = mHeight - mVisibleHeight - setting.marginBottom;
        int size = m_lines.size();
        for (int j = 0; j < size; j++) {
            if (m_lines.get(j).length() == 0) {
                y += setting.getEmptyLineHeight();
            } else {
                y += j == 0 ? setting.fontSize : lineHeight;

                String strLine = m_lines.get(j);
                int len = strLine.length();
                float w[] = new float[len];
                mPaint.getTextWidths(strLine, w);//获取字符宽度数组
                // Lines fully matched by this ASCII-oriented class are never stretched. Lines that
                // fit within the width minus their last glyph are also drawn as they are.
                boolean isCanJustify = !strLine.matches("[a-zA-Z0-9 ,.'-?:()]+");

                if (!isCanJustify || mPaint.measureText(strLine) <= mVisibleWidth - w[len - 1]) {

                    canvas.drawText(strLine, setting.marginWidth, y, mPaint);
                } else {
                    int nowIndex = 0;
                    float gapNum = 0;
                    //调整标点符号值
                    float punSize = 0;
                    // Non-Chinese characters before the last keep their measured width.
                    // Their count and total width are taken out of the share spread over the rest.
                    for (int m = 0; m < len - 1; m++) {
                        if (isNotChinese(strLine.charAt(m))) {
                            nowIndex++;
                            gapNum += w[m];
                        }
                    }
                    if (strLine.charAt(len - 1) == '。') {
                        w[len - 1] /= 2;
                        punSize = w[len - 1] * -0.4f;
                    }
                    //初始值
                    float x = 0f; // 起始位置

                    // The spare width is shared among the CJK characters before the last one. For
                    // example, a visible width of 1000 and 21 CJK glyphs with a last width of 48
                    // give (1000-48)/20 = 47.6. When the line ends in '。', the last width becomes
                    // 24 and punSize becomes -9.6, giving (1000-24-9.6)/20 = 48.32.
                    float space = (mVisibleWidth - w[len - 1] - gapNum + punSize) / (len - 1 - nowIndex);
                    for (int i = 0; i < len; i++) {
                        // A final letter or digit follows on from the running x. Any other final
                        // character is pinned against the right margin.
                        if (i == len - 1) {
                            if (getCharType(strLine.charAt(i))) {
                                canvas.drawText(strLine, i, i + 1, setting.marginWidth + x, y, mPaint);
                            } else {
                                canvas.drawText(strLine, i, i + 1, mWidth - setting.marginWidth - w[i], y, mPaint);
                            }
                        } else {
                            canvas.drawText(strLine, i, i + 1, setting.marginWidth + x, y, mPaint);
                            if (isNotChinese(strLine.charAt(i))) {
                                x += w[i];
                            } else {
                                x += space;
                            }
                        }
                    }
                }
            }

        }

        float per = nprogress();
        String m_strRate = df.format(per * 100) + "%";
        // Reserving the width of the widest expected label keeps the percent in the same place as
        // its digits change.
        int printWidth = (int) infoPaint.measureText("999.9%") + 1;//多留出 1 像素余量
        String timeInfo = sdf.format(new Date());

        //画底部信息（时间、百分比）
        canvas.drawText(timeInfo, setting.marginWidth, mHeight - 10, infoPaint);
        canvas.drawText(m_strRate, mWidth - printWidth - setting.marginWidth, mHeight - 10, infoPaint);
        //顶部信息
        int topWidth = mVisibleWidth >> 1;

        if (!CFun.StrIsEmpty(chapterName)) {
            String chapterTitle = subString(chapterName, topWidth, infoPaint);
            float textWidth = infoPaint.measureText(chapterTitle);
            canvas.drawText(chapterTitle, mWidth - setting.marginWidth - textWidth, setting.topInfoMarginTop + sbarHeight, infoPaint);

        }

        if (!CFun.StrIsEmpty(bookName)) {
            String bookTitle = subString("《" + bookName + "》", topWidth, infoPaint);
            canvas.drawText(bookTitle, setting.marginWidth, setting.topInfoMarginTop + sbarHeight, infoPaint);
        }
        //底部信息（电量）
        infoPaint.setStyle(Paint.Style.STROKE);
        int sx = (int) infoPaint.measureText(timeInfo) + 5;
        if (setting.batteryDisplay > 0) {
            String batt = "电量:" + Integer.toString(level) + "%";
            sx += 20;
            canvas.drawText(batt, sx, mHeight - 10, infoPaint);
        } else {
            // The battery outline is 8/5 by 4/5 of the info font size. For example, 36 px gives 57
            // by 28. The fill is inset by 2 px and scaled by level out of 100, and a small nub is
            // drawn on the right edge.
            int bw = (infoFontPs << 3) / 5;
            int bh = (infoFontPs << 2) / 5;
            sx += setting.marginWidth + infoFontPs;
            canvas.drawRect(sx, mHeight - 10 - bh, sx + bw, mHeight - 10, infoPaint);
            infoPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(sx + 2, mHeight - 8 - bh, sx + 2 + (bw - 4) * 1.0f * level / 100f, mHeight - 12, infoPaint);
            canvas.drawRect(sx + bw, mHeight - (bh * 3 >> 2) - 10, sx + bw + (infoFontPs << 1) / 11, mHeight - (bh >> 2) - 10, infoPaint);
        }
    }

    /**
     * Treats every character as being as wide as one CJK glyph, after leaving room for "...". For
     * example, width 500, glyph 36 and dots 30 give (500-30)/36 = 13 characters kept.
     */
    private static String subString(String str, int width, Paint paint) {
        int signleCount = (int) paint.measureText("靜");
        int count = (width - (int) paint.measureText("...")) / signleCount;
        if (str.length() > count)
            return str.substring(0, count) + "...";
        else
            return str;
    }

    public abstract void openBook(String bookPath) throws IOException;

    protected abstract Vector<String> pageDown() throws UnsupportedEncodingException;

    protected abstract Vector<String> pageUp() throws UnsupportedEncodingException;

    /**
     * At the buffer start, nothing is laid out. In the first chapter it switches to the cover
     * page, if that was not already showing. Otherwise it returns to the popped page start, or
     * uses pageUp when no start was saved.
     */
    public void prePage() throws IOException {
        if (m_mbBufBegin <= 0) {
            m_mbBufBegin = 0;
            m_isfirstPage = true;

            if (isFirstChapter && !isShowBookPage) {
                isBookPage = false;
                isShowBookPage = true;
                m_mbBufEnd = 0;
            }
            return;
        } else
            m_isfirstPage = false;
        m_lines.clear();

        if (pageStack.isEmpty()) {
            pageUp();
            m_lines = pageDown();
        } else {
            m_mbBufEnd = m_mbBufBegin = pageStack.pop();

            m_lines = pageDown();
        }

    }

    /**
     * Clearing the stack and jumping to the buffer length forces prePage through pageUp and
     * pageDown from the end. If that page stops short of the buffer end, nextPage advances once
     * more.
     */
    public void preChapter() throws IOException {
        pageStack.clear();
        setBeginPos(m_mbBufLen);
        prePage();
        if (m_mbBufEnd < m_mbBufLen) {
            nextPage();
        }
    }

    /**
     * Leaving any page also leaves the cover page. The current start is pushed before advancing,
     * so prePage can return to it.
     */
    public void nextPage() throws IOException {
        isShowBookPage = false;
        isBookPage = false;
        if (m_mbBufEnd >= m_mbBufLen) {
            m_islastPage = true;
            return;
        } else
            m_islastPage = false;

        m_lines.clear();
        pageStack.push(m_mbBufBegin);
        m_mbBufBegin = m_mbBufEnd;
        m_lines = pageDown();
    }

    public void setProgress(int progress) {
        // Begin and end are made equal, so the next pageDown lays out from this offset. Example:
        // length 5000 at 40 gives 2000. The saved page starts belong to the old place.
        m_mbBufEnd = m_mbBufBegin = (int) ((long) m_mbBufLen * progress / 100);
        pageStack.clear();
    }

    /**
     * Float variant. For example, length 5000 at 12.5 gives 625.
     */
    public void setProgress(float progress) {
        m_mbBufEnd = m_mbBufBegin = (int) (m_mbBufLen * progress / 100);
        pageStack.clear();
    }

    /**
     * Reports 1 once the page reaches the buffer end, so the last page shows 100%. This also
     * covers an empty buffer, where 0 >= 0 avoids dividing by zero.
     */
    public float nprogress() {
        if (m_mbBufEnd >= m_mbBufLen) {
            return 1f;
        }
        return (float) (m_mbBufBegin * 1.0 / m_mbBufLen);
    }

    /**
     * Truncates rather than rounds: 0.999 becomes 99.
     */
    public int getProgress() {
        float per = nprogress();
        return (int) ((float) per * 100);
    }

    /**
     * Returns to the buffer start and, in the first chapter when asked, re-arms the cover page.
     */
    public void reset(boolean isShowBook) {
        m_mbBufEnd = 0;
        m_mbBufBegin = 0;
        m_lines.clear();
        m_isfirstPage = true;

        if (isFirstChapter && isShowBook) {
            isShowBookPage = true;
            isBookPage = true;
        }
    }

    public void setChapterName(String cName) {
        chapterName = cName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBeginPostion() {
        return m_mbBufBegin;
    }

    public void setBeginPos(int nPos) {
        m_mbBufEnd = nPos;
        m_mbBufBegin = nPos;
    }

    public boolean isFirstPage() {
        return m_isfirstPage;
    }

    public boolean isLastPage() {
        return m_islastPage;
    }

    public void setSbarHeight(int sbarHeight) {
        this.sbarHeight = sbarHeight;
    }

    public int getBg() {
        return bgResId;
    }

    // 页面内容未占满时返回文字底部的高度，否则返回 0
    public int getlastPageBottomHeight() {
        // Empty-line height is converted into whole text lines, rounding up. For example, 3 empty
        // lines of 20 px with lineHeight 70 count as 1. With 10 text lines that makes 11, and with
        // mLineCount 15 the result is marginTop + 700 + 60.
        int emptyLineCount = m_lines.size() - wordLineCount;
        int emptyLineHeight = emptyLineCount * setting.getEmptyLineHeight();
        int shengyuHeight = (int) Math.ceil(emptyLineHeight * 1.0 / lineHeight);
        int wordLineCount2 = wordLineCount + shengyuHeight;
        Log.i("andy", emptyLineCount + "|" + wordLineCount + "|" + wordLineCount2 + "|" + mLineCount);
        return mLineCount > wordLineCount2 ? setting.marginTop + wordLineCount * lineHeight + emptyLineHeight : 0;
    }

    public void setFirstChapter(boolean isFirst) {
        isFirstChapter = isFirst;
    }

    public boolean isBookPage() {
        return isBookPage;
    }

    public void setAuthor(String author) {
        this.author = author;
    }


    /**
     * Afterwards onDrawText finds the field null and rebuilds the background through createBg.
     */
    public void recycleBitmap() {
        if (m_book_bg != null && !m_book_bg.isRecycled()) {
            m_book_bg.recycle();
        }
        m_book_bg = null;
    }
}
