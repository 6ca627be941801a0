/*
 * Lays out and renders pages of a book for an Android reader, leaving subclasses to open the book
 * and split text into lines through openBook, pageDown and pageUp. Two offsets, m_mbBufBegin and
 * m_mbBufEnd, into a buffer of length m_mbBufLen mark the current page. Forward paging pushes each
 * page start onto pageStack so that going back can restore it. onDraw paints the cached
 * background, justifies each line and then draws the footer and header info. initSetting rebuilds
 * paints, metrics and background from the ReadSettingEntity and clears m_lines, so the next onDraw
 * fetches a fresh page.
 */
package com.ixnolio.readhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.tortaro.R;
import com.tortaro.entities.ReadSettingEntity;
import com.tortaro.utils.ChangeBackImage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

public  abstract class PageFactory 
{
	public abstract void openBook(String strFilePath)throws IOException;
	protected abstract Vector<String> pageDown()throws UnsupportedEncodingException;
	protected abstract Vector<String> pageUp() throws UnsupportedEncodingException;
	/**
	 * The constructor stores the size, settings and status bar height before calling initSetting,
	 * because initSetting reads all of them.
	 */
	public PageFactory(Context content, int w, int h, ReadSettingEntity setting,int sbar)
	{
		mWidth = w;
		mHeight = h;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mContext=content;
		this.setting=setting;
		sbarHeight=sbar;
		initSetting();
		// UTF-8 encoding of the no-break space (U+00A0)
		byte[] bs={(byte) 194,(byte)160};
		try {
			// UTF8_SPACE lets isWhitespace treat a no-break space as whitespace.
			UTF8_SPACE=new String(bs, "UTF-8").charAt(0);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * These characters count as non-Chinese in the justification done by onDraw.
	 * containPunctuation scans them linearly, so their order does not matter.
	 */
	public static  char[] Punctuations=new char[]{',', '\u3002','\uFF0C','"','.',':','*','/','!','<','>','\u201C','\u201D','-','?','\uFF1F'};
	protected static String  AddSpaceString="        ";
	/**
	 * Call this again after any setting changes. It resets paints and line metrics, rebuilds the
	 * background, and empties m_lines so the page is laid out again.
	 */
	public void initSetting()
	{
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(setting.getFontSize());
		mPaint.setColor(setting.getTextColor());
		blockPaint.setTextSize(setting.getFontSize()/3);
		infoPaint.setTextAlign(Paint.Align.LEFT);
		float scale =mContext.getResources().getDisplayMetrics().density;
		// Converts 12 density-independent pixels to rounded pixels. At density 2.0 that gives
		// 24.5, truncated to 24.
		infoFontPs=(int) (12*scale+0.5f); 
		infoPaint.setTextSize(infoFontPs);
		infoPaint.setColor(setting.getInfoTextColor());
		mVisibleWidth = mWidth - setting.getMarginWidth()*2;
		mVisibleHeight = mHeight - setting.getMarginBottom() - setting.getMarginTop()-sbarHeight;
		// Example: with a height of 800, top and bottom margins of 40, a status bar of 20, a font
		// of 30 and spacing of 5, the visible height is 700 and 700/35 gives 20 lines.
		mLineCount = (int) (mVisibleHeight / (setting.getFontSize() + setting.getVerticalSpacing()));
		// On OutOfMemoryError it nulls the field, requests garbage collection and retries the
		// decode until it succeeds.
		while(true)		
		{
			try 
			{
				if (m_bookMark == null) 
				{
					m_bookMark = BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.bookmarkred);
				}
			} 
			catch (OutOfMemoryError e) 
			{
				m_bookMark=null;
				Log.i("信息", "创建m_bookMark bitmap异常");
				System.gc();
				continue ;
			}
			break;
		}
		createBg();
		lineHeight=setting.getFontSize() + setting.getVerticalSpacing();
		m_lines.clear();
		// The font type is either "default" or a font file path. If loading fails, the error is
		// swallowed and the previous typeface stays.
		if (setting.getFontType().equalsIgnoreCase("default")) 
		{
			infoPaint.setTypeface(null);
			mPaint.setTypeface(null);
		} 
		else 
		{
			try {
				Typeface tf = Typeface.createFromFile(setting.getFontType());				
				if (tf != null) 
				{
					infoPaint.setTypeface(tf);
					mPaint.setTypeface(tf);
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Builds the full-page background bitmap from either the night-mode image or the chosen
	 * background, then recycles the decoded source.
	 */
	public void createBg()
	{
		int backid=0;
		if (setting.IsOnNightMode()) 
		{
			backid = R.drawable.readbg_08;
		} 
		else 
		{
			backid=setting.getBackgroudImage();
			// A background index past the end of ChangeBackImage.backImages falls back to entry 0.
			if(backid>ChangeBackImage.backImages.length-1)
			{
				backid=0;
			}
			backid=ChangeBackImage.backImages[backid];
		}
		
		int i=0;
		Bitmap bitmap =null;
		while(true)
		{
			try 
			{
				// The page bitmap is created while null or of another size than the screen, so a
				// retry after OutOfMemoryError keeps one already allocated.
				if (m_book_bg == null || m_book_bg.getWidth() != mWidth || m_book_bg.getHeight() != mHeight) 
				{
					m_book_bg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);	
				}
				// i stays 0, so every retry after OutOfMemoryError decodes the resource again.
				if(i==0)
				{
					bitmap = BitmapFactory.decodeResource(mContext.getResources(),backid);				
				}
			} 
			catch (OutOfMemoryError e) 
			{
				e.printStackTrace();
				System.gc();
				Log.i("信息", "创建m_book_bg bitmap异常");
				continue;
			}
			break;
		}
		Canvas canvas = new Canvas(m_book_bg);
		// Images taller than 300 pixels are stretched over the page. Smaller ones are tiled
		// instead.
		if(bitmap.getHeight()>300) 
		{
			Rect r=new Rect(0,0,mWidth,mHeight);
			canvas.drawBitmap(bitmap,null,r,null);
		}
		else
		{
			// tile small backgrounds over the whole page
			int wcount=(mWidth + bitmap.getWidth() - 1) / bitmap.getWidth();
			// Ceiling division makes the tiles cover the edge. A 720-pixel width with 100-pixel
			// tiles gives (720+99)/100 = 8 columns.
			int hcount=(mHeight + bitmap.getHeight() - 1) / bitmap.getHeight();
			
			for(int row=0;row<hcount;row++)
			{
				for(int idx=0;idx<wcount;idx++)
				{
					
					canvas.drawBitmap(bitmap,bitmap.getWidth()*idx,bitmap.getHeight()*row,null);
					
				}
			}
		}
		if(bitmap!=null&&!bitmap.isRecycled())
		{
			bitmap.recycle();
		}
	}
	protected  void getCharset()
	{
		
	}
	protected boolean isWhitespace(char c)
	{
		if (Character.isWhitespace(c)||c==UTF8_SPACE)
		{
			return true;
		}
		
		return false;
	}
	/**
	 * Draws the current page if there is one, always followed by time, progress, title, book name,
	 * optional bookmark and battery. If m_lines is empty it first asks pageDown for lines.
	 */
	public void onDraw(Canvas c,Boolean isDrawMark)
	{
		if (m_lines.size() == 0)
		{
			try {
				m_lines = pageDown();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}		
		if(m_lines.size() > 0)
		{
			if (m_book_bg == null)
				createBg();
			c.drawBitmap(m_book_bg, 0, 0, null);
			// Text starts below the top margin and the status bar. Each non-empty line moves y
			// down by lineHeight before it is drawn at that baseline.
			int y = setting.getMarginTop()+sbarHeight;

			for (int i = 0; i < m_lines.size(); i++)
			{
				if(m_lines.get(i).length()==0)
				{
					y += setting.getEmptyLineHeight();
				}
				else
				{
					y += this.lineHeight;
					// The first text line skips the vertical spacing so the text sits right at the
					// top margin.
					if (i == 0)
						y -= setting.getVerticalSpacing();
					
					String curText = m_lines.get(i);
					int len=curText.length();		
					float[] widths=new float[len];
					mPaint.getTextWidths(curText ,widths);
					// justify full non-latin lines by spreading Chinese characters across the visible width
					if(!(curText.matches("[a-zA-Z0-9 ,.'-?:()]+"))
							&& mPaint.measureText(curText) > (mVisibleWidth-widths[len-1])) 
					{
						// Non-Chinese characters (whitespace, ASCII letters and digits, listed
						// punctuation) before the last one keep their natural width. The rest of
						// the width is shared equally among the remaining characters.
						int spacenum=0;
						float spaceWidth=0.0f;
						int j=0;
						for(;j<len-1;j++)
						{
							if(isNotChinese(curText.charAt(j)))
							{
								spacenum++;		
								spaceWidth+=widths[j];
							}
						}
						float lastWordAddWidth=0.0f;
						switch(curText.charAt(len-1))
						{
							// A trailing full stop is counted at half its width, minus a further
							// 2/5 of that half, so the line can run slightly wider.
							case'。':	
								widths[len-1]/=2;
							    lastWordAddWidth=-(widths[len-1])/5*2;
								break;
						}
						
						// Example: visible width 300, 11 characters, last width 20, no non-Chinese
						// characters: (300-20)/10 gives 28 pixels per character.
						float wordWidth=(mVisibleWidth-widths[len-1]-spaceWidth+lastWordAddWidth)/(len-1-spacenum);					
						float offWidth=0;
						for(j=0;j<len;j++)
						{
							if(j==len-1)
							{
								if(getCharType(curText.charAt(j))==TextBroker.ALPHA_OR_NUMBER)
								{
									c.drawText(curText, j, j+1, setting.getMarginWidth()+offWidth, y, mPaint);
								}
								else
								{	
									
									// A non-alphanumeric last character is aligned to the right
									// margin, which gives the line a flush right edge.
									c.drawText(curText, j, j+1, mWidth-setting.getMarginWidth()-widths[j], y, mPaint);
								}
							}
							else
							{
								if(isNotChinese(curText.charAt(j)))
								{
									
									c.drawText(curText,j,j+1,setting.getMarginWidth()+offWidth,y,mPaint);	
									spacenum--;							
									offWidth+=widths[j];
								}
								else
								{	
									c.drawText(curText, j, j+1, setting.getMarginWidth()+offWidth, y, mPaint);
									offWidth+=wordWidth;
								}
							}
						}
					}
					else 
					{
						c.drawText(curText, setting.getMarginWidth(), y, mPaint);
					}
				}
			}
		}
		
// 		绘制阅读进度百分比
		float fPercent = nprogress();
		// nprogress returns a fraction. With a length of 1000 and a begin of 250 it yields 0.25,
		// which formats as "25%".
		String strPercent =df.format(fPercent * 100) + "%";		
		// The percent slot is sized for "999.9%", so the right edge of the text stays fixed as the
		// value changes.
		int nPercentWidth = (int) infoPaint.measureText("999.9%") + 1;
		
		String timeStr=sdf.format(new Date());		
		c.drawText(timeStr, setting.getMarginWidth(), mHeight-10, infoPaint);

		c.drawText(strPercent, mWidth-nPercentWidth 	 - setting.getMarginWidth(), mHeight-10, infoPaint);
		int mVisibleWidthHalf=(int) mVisibleWidth/2;
		// The title (getBookTitle returns fileName) is right-aligned in at most half the visible
		// width. The book name is drawn on the left.
		if(getBookTitle()!=null && getBookTitle().length()!=0)
		{
			nPercentWidth =(int) infoPaint.measureText(getBookTitle());	
			String  cTitle=getBookTitle();			
			if(nPercentWidth>mVisibleWidthHalf)
			{
				nPercentWidth=mVisibleWidthHalf;
				// The width of the single CJK character "静" serves as the per-character width for
				// truncation.
				cTitle=GetText( mVisibleWidthHalf,cTitle,(int)infoPaint.measureText("静")); 
			}
			c.drawText(cTitle, mWidth-(setting.getMarginWidth()+nPercentWidth),setting.getTopInfoMarginTop(), infoPaint);
		}
		 
		 
		if(getBookName()!=null&&getBookName().length()!=0)
		{	
			nPercentWidth =(int) infoPaint.measureText(getBookName());
			String cName=getBookName();
			if(nPercentWidth>mVisibleWidthHalf)
			{
				cName=GetText(mVisibleWidthHalf,cName,(int)infoPaint.measureText("静"));  
			}
			c.drawText(cName, setting.getMarginWidth(),setting.getTopInfoMarginTop(), infoPaint);
		}
		 
		 
		if (isDrawMark) 
		{
			if (m_bookMark == null)
				m_bookMark = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bookmarkred);
			c.drawBitmap(m_bookMark, mWidth - m_bookMark .getWidth()-6, sbarHeight, null);		
		}
				
		 infoPaint.setStyle(Paint.Style.STROKE);
		int nPaddingRight=5;
		
		 int timeWidth = (int) infoPaint.measureText(timeStr)+nPaddingRight;
		if(setting.getBatteryDisplay()>0)
		{
			// When battery display is positive, the level shows as text. Otherwise an outline, a
			// fill and a terminal nub are drawn.
			c.drawText("电量:"+Integer.toString(level)+"%", timeWidth+20, mHeight-10, infoPaint);
		}
		else
		{
			// With infoFontPs at 24, the body is 38 by 19 pixels, and at a level of 50 the fill
			// spans (38-4)*50/100 = 17 pixels.
			int widthBat = infoFontPs * 4/5;
			int widthEmp = infoFontPs * 8/5;
			c.drawRect(timeWidth+infoFontPs+setting.getMarginWidth(), mHeight - 10-widthBat, timeWidth +infoFontPs+ setting.getMarginWidth()+widthEmp, mHeight-10,  infoPaint);//空格
			
			infoPaint.setStyle(Paint.Style.FILL);
			c.drawRect(timeWidth+infoFontPs+setting.getMarginWidth()+2, mHeight - 8- widthBat, timeWidth+infoFontPs+setting.getMarginWidth()+2+(widthEmp-4)*level*1.0f/100, mHeight-12, infoPaint);//实色
			c.drawRect(timeWidth+infoFontPs+setting.getMarginWidth()+widthEmp, mHeight-widthBat*3/4-10, timeWidth+infoFontPs+setting.getMarginWidth()+widthEmp+infoFontPs*2/11, mHeight-widthBat/4-10,  infoPaint);//头平盖	
		}
		
	}
	
	/**
	 * Keeps words-1 characters plus "..". With maxWidth 150 and charWidth 15, words is 10, so a
	 * 12-character text becomes 9 characters and "..".
	 */
	private String GetText(int maxWidth,String text,int charWidth )
	{
		int words=maxWidth/charWidth;
		if(text.length()>words)
		{
			text=text.substring(0,words-1)+"..";
		}
		return  text;
	}
	protected boolean isNotChinese(char c)
	{
		return (isWhitespace(c)||getCharType(c)==TextBroker.ALPHA_OR_NUMBER||  containPunctuation(c)) ;
	}
	/**
	 * Unlike TextBroker.getCharType, this returns LANGUAGE for every non-alphanumeric character,
	 * including punctuation.
	 */
	protected static int getCharType(char c)
	  {
	    int type =TextBroker.LANGUAGE;
	    if (((c>='0')&&(c<='9'))
	    		||((c>='a')&&(c<='z'))
	    		||((c>='A')&&(c<='Z'))) 
	    {
	      type = TextBroker.ALPHA_OR_NUMBER;
	    }
	    return  type;
	  }
	
	
	/**
	 * Calls pageUp only for its effect on the offsets and discards its lines. pageDown then fills
	 * m_lines.
	 */
	public void prePage1() throws IOException
	{
		  pageUp();
		  m_lines = pageDown();
	}
	public void prePage() throws IOException
	{
		// At the start of the buffer it clamps the begin offset and sets the first-page flag
		// without touching the lines.
		if (m_mbBufBegin <= 0)
		{
			m_mbBufBegin = 0;
			m_isfirstPage=true;
			
			return;
		}
		else
			m_isfirstPage=false;
		m_lines.clear();
		if (pageStack.isEmpty())
		{
			prePage1();
		}
		else
		{
			// Sets both offsets to the popped start, so pageDown lays out the earlier page again
			// from that offset.
			m_mbBufEnd=pageStack.pop();
			m_mbBufBegin=m_mbBufEnd;
			m_lines = pageDown();
		}
	}
	//预加载上一章
	public void preChapter() throws IOException
	{
		// Clears the history and goes to the buffer end, so prePage has to take the pageUp route.
		// If that leaves the end short of the buffer length, it pages forward once more.
		pageStack.clear();
		setBeginPos(getBufLen());
		prePage();
		if(m_mbBufEnd<m_mbBufLen)
		{
			nextPage();
		}		
	}
	public static Boolean containPunctuation(char c)
	{		
		for(int i=0;i<Punctuations.length;i++)
		{
			if(c==Punctuations[i])
			{
				return true;				
			}
		}
		return false;		
	}
	public void nextPage() throws  IOException
	{
		// At or past the buffer end it only sets the last-page flag, leaving the lines and the
		// stack as they are.
		if (m_mbBufEnd >= m_mbBufLen)
		{
			m_islastPage=true;
			return;
		}
		else
			m_islastPage=false;
		m_lines.clear();
		pageStack.push(m_mbBufBegin);
		m_mbBufBegin = m_mbBufEnd;
		m_lines=pageDown();
	}
	public void  setProgress(int progress)
	{
		// The multiplication is done in long so that large buffers don't overflow int. A length of
		// 30,000,000 times 100 would exceed Integer.MAX_VALUE.
		m_mbBufBegin = (int) ((long) m_mbBufLen * progress / 100);
		m_mbBufEnd = m_mbBufBegin;
	}
	/**
	 * The Float overload allows fractional percentages. Both overloads set the end equal to the
	 * begin, so the next pageDown starts at that offset.
	 */
	public void  setProgress(Float progress) 
	{
		 m_mbBufBegin =(int) (1.0 * m_mbBufLen*progress/100);
		m_mbBufEnd = m_mbBufBegin;
	}
	public float nprogress()
	{
		float percent = 0;
		// A page ending at the buffer end reports exactly 100%, even though its begin offset is
		// smaller.
		if(m_mbBufEnd >=  m_mbBufLen)
		{
			percent  = 1;
		}
		else
		{
			percent = (float) (1.0 * m_mbBufBegin / m_mbBufLen);
		}
		return percent;
	}
	public int getProgress()
	{
		return (int)(nprogress()*100);
	}
	public void reset()
	{
		m_mbBufEnd = 0;
		m_mbBufBegin = 0;
		m_lines.clear();
		m_isfirstPage=true;
		
	}
	public void clearLines()
	{
		m_lines.clear();	
	}
	public void setFileName(String fileName) 
	{
		this.fileName = fileName;
	}
	public String getFileName() 
	{
		return fileName;
	}
	public void setBookName(String bookName) 
	{
		this.bookName = bookName;
	}
	public String getBookName() 
	{
		return bookName;
	}
	public int getBeginPostion()
	{
		return m_mbBufBegin;
	}
	public int getCurPostion()
	{
		return m_mbBufEnd;
	}
	//重置当前页;
	public void resetPos()
	{
		 m_mbBufEnd = m_mbBufBegin;
	}
	public void setBeginPos(int pos)
	{
		m_mbBufEnd = pos;
		m_mbBufBegin = pos;
	}
	public int getBufLen()
	{
		return this.m_mbBufLen;
	}
	/**
	 * Builds its result from the toString of m_lines with the bracket cut off. For ["ab","cd"],
	 * "[ab, cd]" with a num of 5 gives "ab, ", and an empty page gives "".
	 */
	public String getOneLine(int num)
	{
		String str=  m_lines.toString();
		if(str!=null&&str.length()!=0)
		{
			str = str.length()>num?str.substring(1,num):str.substring(1,str.length()-1);
		}
		else
		{
			str="";
		}
		return str;
	}
	public boolean isFirstPage()
	{
		 
		return m_isfirstPage;
	}
	public boolean isLastPage()
	{
		
		return m_islastPage;
	}
	
	public int getChapterid()
	{
		return  chapterid;
	}
	
	/**
	 * Only the dimensions change. Visible area, line count and background follow at the next
	 * initSetting, and createBg recreates the bitmap when its size differs.
	 */
	public void setScreen(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
	
	public void setChapterid(int chapterid)
	{
		this.chapterid=chapterid;
	}
	public String getCharsetName() {
		return charsetName;
	}
	public String getBookTitle() {
		return  fileName;
	}
	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}
	public int getSbarHeight() {
		return sbarHeight;
	}
	public void setSbarHeight(int sbarHeight) {
		this.sbarHeight = sbarHeight;
	}
	
	/**
	 * Nulled so that onDraw rebuilds the background through createBg, and the bookmark.
	 */
	public void recycleBitmap()
	{
		if (m_book_bg != null&&!m_book_bg.isRecycled()) 
		{
			m_book_bg.recycle();
			m_book_bg=null;
		}
		if(m_bookMark!=null&&!m_bookMark.isRecycled())
		{
			m_bookMark.recycle();
			m_bookMark=null;
		}
	}
	
	private Bitmap m_book_bg = null;
	private Bitmap m_bookMark = null;
	private int sbarHeight = 0; // 状态条高度
	protected boolean m_islastPage;
	protected boolean m_isfirstPage;
	protected File book_file = null;
	protected MappedByteBuffer m_mbBuf = null;
	protected int m_mbBufLen = 0;
	/**
	 * The begin and end offsets delimit the current page in the buffer. Paging methods move them,
	 * and subclasses' pageDown and pageUp read them.
	 */
	protected int m_mbBufBegin = 0;
	protected int m_mbBufEnd = 0;
	protected int mLineCount; // 每页可以显示的行数
	private float mVisibleHeight; // 绘制内容的高
	protected float mVisibleWidth; // 绘制内容的宽
	protected String charsetName;

	private String fileName;
	private String bookName;
	protected Vector<String> m_lines = new Vector<String>();
	int infoFontPs;
	public int scale=0;
	DecimalFormat df = new DecimalFormat("##.##");
	/**
	 * The battery percentage drawn by onDraw, set from outside this class.
	 */
	public int level;
	protected int mWidth;
	protected int mHeight;
	/**
	 * Holds the begin offsets of earlier pages, pushed by nextPage and popped by prePage.
	 */
	public Stack<Integer> pageStack = new Stack<Integer>();
	public Paint mPaint;
	public Paint blockPaint;
	protected Paint infoPaint;//顶部 电量 时间 百分比信息
	protected Context mContext;
	protected int lineHeight=0;
	Boolean found=false;
	protected int chapterid=0;
	SimpleDateFormat sdf=new SimpleDateFormat("HH:mm", Locale.SIMPLIFIED_CHINESE);
	protected char UTF8_SPACE;

	public ReadSettingEntity setting;
}
