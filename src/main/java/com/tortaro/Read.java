/*
 * Shows a paged text reader for two kinds of book: an online book (bookid > 0), whose chapters are
 * kept as text files under ibook/<bookid> with rows in a local database and are downloaded when
 * missing, and a local text file (bookid 0). PageFactory lays text out and draws pages onto two
 * screen-sized bitmaps, and PageWidget shows them and animates turns. Touches, volume keys and a
 * Timer drive those turns. Worker threads download chapters, save the reading position, place
 * orders and run payments, and report back only by posting codes to one Handler, which does the UI
 * work on the main thread. Fields such as entity, chapterid, filePath and pos are shared by those
 * threads and the Handler. When a paid chapter is reached, dialogs lead to buying it or topping up
 * the balance through the three callback interfaces.
 */
package com.tortaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tortaro.comp.BookDetailUtils;
import com.tortaro.utils.CFun;
import com.tortaro.comp.ShowDialog;
import com.tortaro.comp.UserUtils;
import com.tortaro.entities.AppBookingInfo;
import com.tortaro.entities.AppChapterDetail;
import com.tortaro.entities.BookMarkEntity;
import com.tortaro.entities.IBookEntity;
import com.tortaro.entities.IChapterEntity;
import com.tortaro.entities.ReadSettingEntity;
import com.tortaro.entities.ShelfEntity;
import com.tortaro.entities.ZheStatus;
import com.tortaro.local.CommonLocal;
import com.tortaro.local.UserLocal;
import com.tortaro.pay.AlipayUtils;
import com.tortaro.pay.PayResult;
import com.tortaro.readhelper.DbHelper;
import com.tortaro.utils.ChangeBackImage;
import com.tortaro.utils.ChangeBrightness;
import com.tortaro.utils.ChangeFont;
import com.tortaro.utils.ChangeProgress;
import com.tortaro.utils.ColorPickerDialog;
import com.tortaro.utils.FileHelper;
import com.tortaro.utils.ReadSettingMenu;
import com.tortaro.utils.ReadSettingMenuTop;
import com.tortaro.utils.Tools;
import com.tortaro.widget.ChooseDenominationDialog;
import com.tortaro.widget.OrderAddirmDialog;
import com.tortaro.widget.RechargeWayDialog;
import com.ixnolio.readhelper.PageFactory;
import com.ixnolio.readhelper.PageWidget;
import com.ixnolio.readhelper.TxtPageFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Read extends Activity implements OrderAddirmDialog.OrderAffirm,RechargeWayDialog.RechargeWay,ChooseDenominationDialog.ChooseDenomination {
    

    /**
     * Message codes posted to the handler below, each handled by one case there; MSG_VIP is
     * declared separately further down with the value 8.
     */
    static final int MSG_ONCREATE=256;
    static final int MSG_PRECHAPTER=257;
    static final int MSG_NEXTCHAPTER=258;
    static final int MSG_CHECKNEXTCHAPTER=259;
    static final int MSG_GETFROMWEBERROR=260;
    static final int MSG_PRELOADNEXTCHPATER=261;
    static final int MSG_SHOWNETWORKERR=262;   
    static final int MSG_ONLOCALCREATE=263;
    static final int MSG_SHOWOPENFILEFAILED=264;
    static final int MSG_SHOW_NO_DISK_SPACE=265;
    static final int MSG_SHOW_VIPGETERROR=288;
    static final int MSG_SHOW_VIPBOOKINGBACK=289;
    static final int MSG_ExitWindow = 293;
    /**
     * Static, so it is shared by every reader instance. When it is nonzero and the balance covers
     * the price, showVipPanel buys a paid chapter without asking. It is loaded from
     * bookEntity.showviped, set by buy() after a purchase, and cleared when the balance is too
     * low.
     */
    public static int BookshowViped=0;
    static final int MSG_SHOW_TOAST = 294;
    static final int MSG_PARSE_ALIPAY = 295;
    static final int MSG_PAY_TYPE = 296;
	/**
	 * Recharge channel and amount stored by goToRecharge. The order thread reads both, the
	 * MSG_PAY_TYPE case checks type, and alipay() sends money.
	 */
	private int type;
	private int money;
	/**
	 * Id of the logged-in user, or 0 when nobody is logged in; goToRecharge does nothing while it
	 * is 0.
	 */
	private int uId;
	private OrderAddirmDialog orderAddirmDialog;
	private RechargeWayDialog rechargeWayDialog;
	 private ChooseDenominationDialog chooseDialog;
	
    private PageWidget mPageWidget;
    ChangeBackImage changeBackImage;
    ChangeFont changeFont ;
    ChangeBrightness changeBrightness;
    ChangeProgress changeProgress;
    ReadSettingMenu settingMenu ;
    ReadSettingMenuTop settingMenuTop;
    int screenWidth;
    int screenHeight;
    int sbarHeight=0;
    private PageFactory pagefactory;
    /**
     * mCurPageBitmap holds the page on screen and mNextPageBitmap the page being turned to.
     * setBitmaps(cur, cur) shows a still page, and setBitmaps(cur, next) prepares a turn
     * animation.
     */
    Bitmap mCurPageBitmap  ,mNextPageBitmap;
    Canvas mCurPageCanvas  ,mNextPageCanvas;	
    IBookEntity bookEntity;
    private int bookStatus;
    public  int bookid;
    String bookName;
    IChapterEntity entity;
    /**
     * Filled by cloning entity in bindOnlineBook just before entity is replaced, and put back by
     * backToLastEntity when a download fails or there is no network.
     */
    IChapterEntity lastEntity;//如果下载章节错误，则回到上一章
    Cursor mCursor;
    /**
     * Static copy of this activity, set in onCreate and used by the worker threads and listeners
     * for toasts and database access.
     */
    static Context mContext;
    /**
     * For an online book, 0 means start at the book's first chapter in the database (see
     * bindOnlineBook).
     */
    int chapterid=0;
    private int lastChapterId;
    String fileName;
    String cover;
    private Dialog dlog;
    /**
     * Start offset inside the chapter text. -1 means none was passed in, so the offset saved on
     * the shelf is used when continueread is set. bindContent applies a positive value once and
     * then sets it to 0.
     */
    int pos=-1;
    /**
     * Shelf mode read from the shelf row; onDestroy shows the reading-history toast only when it
     * is 0.
     */
    int shelfmod=0;
    /**
     * True once the book is on the shelf. The back key then just finishes; otherwise it asks
     * through exitToShelf.
     */
    boolean shelfed=false;
    boolean continueread=true;
    /**
     * Cleared by the first battery broadcast that draws a page. onResume reloads the settings and
     * redraws only after that.
     */
    boolean isFirstRun=true;
    /**
     * Auto-scroll progress in pixels, from 0 to screenHeight, copied into mPageWidget.h. The menu
     * treats 0 as auto-scroll being off.
     */
    int playheight;
    boolean timerIsRuning=false;
    private TimerTask timerTask;
    boolean backtoshelf=false;
    List<BookMarkEntity> bookmarklist = new ArrayList<BookMarkEntity>();
    /**
     * Absolute path of the text file being read. For online books bindOnlineBookInfo builds it
     * from the SD path and ibook/<bookid>/<chapterid>.txt.
     */
    String filePath="";
    private static String logName="iread";
    /**
     * Cursor of the download loop in getFromWeb, moved along each chapter's NextChapterId.
     */
    int nextchapterid;
    Timer timer = null;
    /**
     * The system screen-off timeout captured the first time setScreenOffTime runs, so onPause can
     * put it back; 0 means not captured yet.
     */
    int SYSTEM_SCREENOFFTIME=0;
    public final int MSG_VIP = 8;
		
    /**
     * Reads the first-read flag and clears it before the page is built, so the guide dialog and
     * the system-brightness copy happen only on the very first read.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        // Full screen is set here; getScreen may then force the status bar back with
        // FLAG_FORCE_NOT_FULLSCREEN, depending on the reader setting.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setBackgroundDrawableResource(R.drawable.reading_bg_4);
        boolean isFirstUse=false;
        if(CommonLocal.getInstance().isFirstRead()){
        	isFirstUse=true;			
        	CommonLocal.getInstance().setFirstRead(false);
        }
        
	    initBookPage(isFirstUse);
        if(isFirstUse){
        	Dialog dialog=ShowDialog.createGuidDialog(mContext, 2);
        	dialog.show();
        }        
        
        
    }

    /**
     * Applies the full-screen setting to the window, then measures the screen. Returns the status
     * bar height, which is 0 in full screen, and PageFactory uses it as a top offset.
     */
    private int getScreen(boolean fullscreen){
    	if (fullscreen)
    	{
             this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) ;
    	}else
    	{
    		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    	}

        return initScreedWH(fullscreen);
    }

    
    @SuppressLint("ClickableViewAccessibility")
	private void initBookPage(boolean isFirstUse) {
        // Created first because bindData and getFromWeb may show it before the page is ready.
        dlog = ShowDialog.createLoadingDialogBox(this, "");
        if(UserLocal.getInstance().getUser()!=null){
        	uId = UserLocal.getInstance().getUser().getId();
        }        
        // Reads the launch extras "bid", "cid", "bname", "cover", "pos", "continueread",
        // "lastChapterId" and "bookStatus"; markContentClick passes the same keys on.
        Bundle bundle = getIntent().getExtras();
        this.bookid=bundle.getInt("bid");        
        this.lastChapterId=bundle.getInt("lastChapterId", 0);
        bookStatus=bundle.getInt("bookStatus",0);
        this.chapterid = bundle.getInt("cid");
        this.fileName = bundle.getString("bname");
        this.cover=bundle.getString("cover");
        this.pos = bundle.getInt("pos", -1);
        this.continueread = bundle.getBoolean("continueread", this.continueread);
        ReadSettingEntity settingEntity=new ReadSettingEntity(this);
        // The screen has to be measured before TxtPageFactory and the bitmaps are built, since
        // both take screenWidth and screenHeight.
        sbarHeight = getScreen(settingEntity.getShowfullscreen());
        pagefactory = new TxtPageFactory(this,screenWidth,screenHeight,settingEntity,sbarHeight);
        
        createBitmap();
        mPageWidget = new PageWidget(this,pagefactory.setting.getChangePage());
        // On API 14 and above, a hardware-accelerated page view is switched to a software layer.
        if(Build.VERSION.SDK_INT >= 14)
        {
        	if (mPageWidget.isHardwareAccelerated())
        		mPageWidget.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
       
        mPageWidget.setWidth(screenWidth);
        mPageWidget.setHeight(screenHeight);
        setContentView(mPageWidget);
        mPageWidget.setOnTouchListener(pageOnTouchListener);
        // bindData returns true only when an online chapter was already stored locally and opened.
        // Otherwise the first page is drawn later by the MSG_ONCREATE or MSG_ONLOCALCREATE handler
        // case.
        if(bindData(MSG_ONCREATE)){
        	pagefactoryOnDraw(mCurPageCanvas);
        	mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
            savePos();
        }
        // On first use the system brightness (0 to 255) is copied into the reader setting instead
        // of being applied. If the system value is missing, the setting stays as it was. Later
        // starts apply the saved value to the window.
        if(isFirstUse){
        	int nowBrightnessValue = 0;
        	try {
        	nowBrightnessValue = android.provider.Settings.System.getInt( 
        	getContentResolver(), 
        	android.provider.Settings.System.SCREEN_BRIGHTNESS); 	
        	Log.i("信息", "nowBrightnessValue："+nowBrightnessValue); 
        	pagefactory.setting.setBrightness(nowBrightnessValue);
        	} catch (Settings.SettingNotFoundException e) { 
        	e.printStackTrace(); 
        	}
        }else{
        	this.setBrightness(pagefactory.setting.getBrightness());
        }
		
	}
    
    /**
     * Replaces both page bitmaps at the current screen size. ARGB_8888 takes 4 bytes per pixel, so
     * at 1080 x 1920 each bitmap needs about 8.3 MB. If allocation fails, both bitmaps are left
     * null and the canvases have no bitmap behind them.
     */
    public void createBitmap() {
		try {
			recycleBitmap();
			mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,Bitmap.Config.ARGB_8888);
			mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,Bitmap.Config.ARGB_8888);
			mCurPageCanvas = new Canvas(mCurPageBitmap);
			mNextPageCanvas = new Canvas(mNextPageBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("信息", "创建Bitmap出现异常");
			System.gc();
			mCurPageBitmap = null;
			mNextPageBitmap = null;
			mCurPageCanvas = new Canvas();
			mNextPageCanvas = new Canvas();
		}
	}
    
    /**
     * Frees the native pixel memory of both page bitmaps and nulls the fields; createBitmap,
     * onDestroy and configuration changes call it before new bitmaps are made.
     */
    private void recycleBitmap() throws Exception {
		if (mCurPageBitmap != null) {
			mCurPageBitmap.recycle();
			mCurPageBitmap = null;
		}
		if (mNextPageBitmap != null) {
			mNextPageBitmap.recycle();
			mNextPageBitmap = null;
		}
	}    
    
    /**
     * Registers the battery receiver, which onPause unregisters. After the first draw it reloads
     * the reader settings from storage, so changes made in SettingActivity (opened from the menu)
     * take effect, then re-lays out and redraws the page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(this.batterChangerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if(!this.isFirstRun){
        	this.pagefactory.setting=new ReadSettingEntity(mContext);
        	sbarHeight = getScreen(pagefactory.setting.getShowfullscreen());
            this.pagefactory.setSbarHeight(sbarHeight);        	
            this.mPageWidget.setChangePage(this.pagefactory.setting.getChangePage());        	
            this.mPageWidget.reset();
            this.reloadPage();
            setTopMenuText(false);
        }   
        if (this.pagefactory.setting.getDisableLight())
        {
        	setButtonLight(false);
        }
        // Applies the reader's screen-off timeout; the first call also records the system value.
        setScreenOffTime();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	unregisterReceiver(this.batterChangerReceiver);
        if (this.pagefactory.setting.getDisableLight())
        {
        	setButtonLight(true);
        }
        if (SYSTEM_SCREENOFFTIME >0)
    	{
    		android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
        		   SYSTEM_SCREENOFFTIME);

    	}    	
    }
    
    /**
     * Stops a running chapter download and frees the bitmaps. The history toast shows only for an
     * online book with shelf mode 0 that is on the shelf, and only while isHint is true, which
     * opening the bookmark screen clears.
     */
    @Override
    protected void onDestroy() {
        try {
        	if (this.getBookThread!=null){
                this.getBookThread.interrupt();        		
        	}
		} catch (Exception ex){
			Log.i(logName,ex.toString());
		}
        if (this.bookid > 0 && this.shelfmod==0 && this.shelfed && isHint)
        {
            Toast.makeText(this,"已经加入阅读历史!", Toast.LENGTH_LONG).show();
        }     
        try {
			recycleBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(this.dlog.isShowing()){
			this.dlog.dismiss();
		}
        super.onDestroy();

    }
    /**
     * Steps back one page. At the first page of an online chapter it loads the chapter named by
     * PreviousChapterId, where "0" means there is none before it. Returns true only when the
     * previous page has been drawn onto mNextPageCanvas. If that chapter still has to be
     * downloaded, it returns false and the MSG_PRECHAPTER case finishes the step.
     */
    private Boolean pageUp() {
    	try {
			pagefactory.prePage();
		} catch (IOException e1) {
			e1.printStackTrace();
            handler.sendEmptyMessage(MSG_SHOWOPENFILEFAILED);
            return false;
		}
    	if(pagefactory.isFirstPage()){
    		if(bookid>0){
    			// A missing previous-chapter id is reported through the same message as an
    			// unreadable file.
    			if(entity==null || TextUtils.isEmpty(entity.PreviousChapterId)){
    				handler.sendEmptyMessage(MSG_SHOWOPENFILEFAILED);
            		return false;
    			}else if(entity.PreviousChapterId.equals("0")){
            		Toast.makeText(mContext, "已经是第一章", Toast.LENGTH_SHORT).show();
            		return false;
            	}else{
	            	chapterid=Integer.parseInt(entity.PreviousChapterId);
	            	if(!bindData(MSG_PRECHAPTER)){
	            		return false;
	            	}
	            	try {
						// The new chapter file is opened first and preChapter runs after it, the
						// same order the MSG_PRECHAPTER case uses.
						pagefactory.preChapter();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
            	}
    		}else{
    			Toast.makeText(mContext, "已经达到第一页", Toast.LENGTH_SHORT).show();
        		return false;
    		}
    	}
    	
		settingMenuTop.setHasMark(hasMark());
		pagefactoryOnDraw(mNextPageCanvas);
		return true;
	}
	/**
	 * Reports no connection through MSG_SHOWNETWORKERR; the handler may then close the reader if
	 * no text is loaded.
	 */
	private boolean isConnectNet()
	 {
	    if (!Tools.IsConnectNet(mContext))
	    {
	    	handler.sendEmptyMessage(MSG_SHOWNETWORKERR);
	    	return false;
	    }
	    return true;
	 }
    /**
     * Steps forward one page. At a chapter's last page, an online book moves on to NextChapterId.
     * A null next id makes it re-fetch the current chapter with MSG_CHECKNEXTCHAPTER to learn the
     * id, and "0" or "lastpage" means the book has ended. Local files stop at their last page.
     */
    private Boolean pageNext() {
    	try {
			pagefactory.nextPage();
		} catch (IOException e1) {
			e1.printStackTrace();
            handler.sendEmptyMessage(MSG_SHOWOPENFILEFAILED);            
            return false;
		}
    	if(this.pagefactory.isLastPage()){
    		if(this.bookid>0){
    			if(this.entity==null || this.entity.NextChapterId == null){
    				if(this.chapterid > 0){
    					getFromWeb(MSG_CHECKNEXTCHAPTER,this.chapterid);
    				}
            		return false;
    			}else if(entity.NextChapterId.trim().equals("0") || entity.NextChapterId.trim().equalsIgnoreCase("lastpage")){
    				Toast.makeText(mContext, "已经是最后一章", Toast.LENGTH_SHORT).show();
    				return false;
            	}else{
                	this.chapterid = Integer.parseInt(entity.NextChapterId);
                	if(!bindData(MSG_NEXTCHAPTER)){
                			return false;
                	}
                	// The factory's layout state is cleared after the next chapter opens, so
                	// drawing starts at its first page.
                	pagefactory.reset();
            	}
    		}else{
    			Toast.makeText(mContext, "已经达到最后一页", Toast.LENGTH_SHORT).show();
        		return false;
    		}
    	}
    	pagefactoryOnDraw(mNextPageCanvas);
    	settingMenuTop.setHasMark(hasMark());
		return true;
    }
    @SuppressWarnings("static-access")
	private void pagefactoryOnDraw(Canvas canvas) {
    	pagefactory.onDraw( canvas,hasMark());    	
    }
    
	/**
	 * Loads the text for the current chapter or file. For online books it returns whether the file
	 * was opened at once. Local files always return false, because they open on a worker thread
	 * and MSG_ONLOCALCREATE then draws the page.
	 */
	private Boolean bindData(int msg) {
		Boolean hasLoad=true;
    	if(this.bookid>0)
    	{
    		hasLoad=bindOnlineBook(msg);
    		if(hasLoad)
    		{
    			bindContent(this.filePath);
            }
    	}else{
       	 	showProgressDialog();
            pagefactory.setFileName(this.fileName);
           	// Only before any chapter is set, the shelf row for this path supplies the file
           	// encoding. When no start position was passed and continueread is set, it also
           	// supplies the saved position and chapter.
           	if(entity==null)
           	{
           		DbHelper dbHelper = DbHelper.Instance(mContext);

            	ShelfEntity shelf = dbHelper.getBookShelf(this.filePath);
            	pagefactory.setChapterid(this.chapterid);
            	if (shelf!=null)
            	{
            		pagefactory.setCharsetName(shelf.getEncoding());  
                	if (pos==-1 && continueread)
	                {
	                	pos = shelf.getPos();
	                	pagefactory.setChapterid(shelf.getChapterid());
	                }            		
            	}
           	}
          	bookName=this.fileName;
           	new Thread(new Runnable() {
    			 
                @Override
                public void run() {   
                	if(bindContent(filePath)){                	
                		handler.sendEmptyMessage(MSG_ONLOCALCREATE);
                	}
                }
    			
    		}).start();
           	hasLoad=false;
        }
    	// Runs on both paths, so the top bar's title and bookmark state follow every load.
    	setTopMenuText(true);
		return hasLoad;
	}
    /**
     * Handles the paid-chapter states that getFromWeb and buy report through MSG_VIP. State 4
     * needs a purchase, 2 needs a login, and 6 sends the user to RechargeActivity and closes the
     * reader. For state 4, a balance of 30 plus 20 bonus (50) against a price of 40 buys at once
     * if BookshowViped is set, or else asks to confirm. A price of 60 instead opens the recharge
     * dialog and clears the auto-buy flag in the database.
     */
    private void showVipPanel() {
    	if (this.entity.IsVipChapter ==4)
    	{
    		dlog.dismiss();
			// chapter holds the last server reply from getChapterEntityOnline. In state 4 that
			// reply was an AppBookingInfo, because getFromWeb posts MSG_VIP right after receiving
			// it.
			AppBookingInfo bookInfo = (AppBookingInfo)chapter;
			int totalAvailable = bookInfo.MoneyAvailable + bookInfo.MoneyGiveAvailable;
			CFun.saveMoney(bookInfo.MoneyAvailable, bookInfo.MoneyGiveAvailable);
			if (Read.BookshowViped != 0 && bookInfo.Price <= totalAvailable) {
				// Buys on a worker thread because BookingChapter is called off the main thread.
				// The result comes back as chapter detail on success or as a status object on
				// failure.
				new Thread() {
				public void run() {
			       				Object c = null;
			       				try {
			       					BookDetailUtils ZheBooking = new BookDetailUtils();
			       					c = ZheBooking.BookingChapter(bookid, chapterid,
			       							uId, 0);
			       				} catch (Exception e) {
			       					e.printStackTrace();
			       				}
			       				if (c == null) {
			       					String errMsg = "订购失败，可能是网络问题！";
			       					// A Toast shown from this worker thread needs a Looper on the
			       					// thread; Looper.loop() then keeps running on it.
			       					Looper.prepare();
			       					Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT)
			       							.show();

			       					Looper.loop();
			       				} else if (c instanceof AppChapterDetail) {
			       					AppChapterDetail cc = (AppChapterDetail) c;
			       					entity = new IChapterEntity();
		       						entity.ID = cc.Id;
		       						entity.BookID = cc.BId;
			       					entity.Chapter_ID = entity.ID;
			       					entity.NextChapterId = new StringBuilder().append(
			       							cc.NextChapterId).toString();
			       					entity.PreviousChapterId = new StringBuilder().append(
			       							cc.PreChapterId).toString();
			       					entity.ChapterName = cc.Title;
			       					String str = cc.Content;
			       					entity.Content = str;
			       					// Writes the bought chapter to disk and to the database;
			       					// MSG_SHOW_VIPBOOKINGBACK then reopens and draws it.
			       					CreateLocalChapter(entity);
			       					handler.sendEmptyMessage(MSG_SHOW_VIPBOOKINGBACK);
			       				}else if (c instanceof ZheStatus){
			       						ZheStatus z = (ZheStatus) c;
			       						// Status 6 becomes a chapter in state 6, which the MSG_VIP
			       						// case turns into opening RechargeActivity.
			       						if (z.getErrStatus() == 6) {
			       							entity = new IChapterEntity();
				       						entity.IsVipChapter = 6;
				       						handler.sendEmptyMessage(MSG_VIP);
			       						}else{
			       							handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "未知错误，稍后重试！"));
			       						}
			       				}
			       		    	
			       		    }
			       		}.start();
				
			}else if (bookInfo.Price > totalAvailable)
			{
				BookshowViped = 0;
				DbHelper dbHelper = DbHelper.Instance(mContext);
				dbHelper.setBookVipShowed(bookid, BookshowViped);
				showRechargeWay(bookInfo);				
			}else {
				
				showOrderAffirm(bookInfo);
			}
    		
    	}else if(entity.IsVipChapter==2){
    		dlog.dismiss();
    		Toast.makeText(mContext, "vip章节，请先登录", Toast.LENGTH_LONG).show();

    	}else if (entity.IsVipChapter==6){
    		Intent loadingIntent = new Intent(Read.mContext, RechargeActivity.class);   
			mContext.startActivity(loadingIntent);
			
			shelfed = false;
			this.finish();
		}
		
	}
    
    

	/**
	 * Closes the recharge-way dialog and shows the amount dialog for the chosen type. The amount
	 * dialog is created once and reused.
	 */
	@Override
	public void showChooseDenomination(int type) {
		if (rechargeWayDialog.isShowing()) {
			rechargeWayDialog.dismiss();
		}
		if (chooseDialog == null) {
			chooseDialog = new ChooseDenominationDialog(this,R.style.dialog);
		}
		chooseDialog.setType(type);
		if (!chooseDialog.isShowing()) {
			chooseDialog.show();
		}
	}

	/**
	 * Nothing happens without a logged-in user. Otherwise the choice is stored for the order
	 * thread and the MSG_PAY_TYPE case.
	 */
	@Override
	public void goToRecharge(int type,int money) {
		if (uId != 0) {
			this.type = type;
			this.money = money;
			creatNewOrder();
		}
		
	}
	/**
	 * Creates a payment order on a worker thread. No reply posts the no-network text, a status
	 * other than 200 posts the server's message, and 200 posts the order number from getObjCode
	 * with MSG_PAY_TYPE.
	 */
	private void creatNewOrder() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					UserUtils User = new UserUtils();
					ZheStatus zheStatus = User.createNewPay(uId,type,money);
					if (zheStatus == null) {
						handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, mContext.getString(R.string.error_not_network)));
					} else if (zheStatus.getErrStatus() != 200) {
						handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, zheStatus.getErrorMessage()));
					} else {
						int orderNo = zheStatus.getObjCode();
						handler.sendMessage(handler.obtainMessage(MSG_PAY_TYPE, orderNo));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();

		
	}
	/**
	 * Builds the payment string from the order number and the stored amount. An empty string means
	 * the order could not be made. The blocking pay call runs on a worker thread, and its raw
	 * result goes back through MSG_PARSE_ALIPAY.
	 */
	private void alipay(final int orderNo) {
		final String payInfo = AlipayUtils.getPayInfo(orderNo,money);
		if (TextUtils.isEmpty(payInfo)) {
			Toast.makeText(this, "创建订单失败", Toast.LENGTH_LONG).show();
		} else {
			new Thread(new Runnable() {
				public void run() {
					PayTask alipay = new PayTask(Read.this);
					// 调用支付接口
					final String result = alipay.pay(payInfo);
					handler.sendMessage(handler.obtainMessage(MSG_PARSE_ALIPAY, result));
				}
			}).start();
		}

	
	}
	/**
	 * Turns the payment result into a toast. Only the success status also closes the amount dialog
	 * and reloads the chapter, so a chapter that was blocked for lack of money is fetched again.
	 */
	private void parseAlipayData(String result){
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(this, "支付失败，可能是网络问题。", Toast.LENGTH_LONG)
					.show();
		} else {
			PayResult payResult = new PayResult(result);
			String resultStatus = payResult.getResultStatus();
			// resultStatus 为“9000”代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
				if (chooseDialog != null && chooseDialog.isShowing()) {
					chooseDialog.dismiss();
				}
				bindData(MSG_ONCREATE);
				
			} else {
				// “8000”代表支付结果确认中
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(this, "支付结果确认中", Toast.LENGTH_LONG)
							.show();

				} else {
					// 其他值视为支付失败
					Toast.makeText(this,"支付失败", Toast.LENGTH_LONG).show();

				}
			}
		}
	}
	
	/**
	 * Created once and refilled with the book's title, word count, price and both balances each
	 * time it is shown.
	 */
	private void showRechargeWay(AppBookingInfo bookInfo) {
		if (rechargeWayDialog == null) {
			rechargeWayDialog = new RechargeWayDialog(this,R.style.dialog);
		}
		rechargeWayDialog.setBookInfo(bookInfo.Title,bookInfo.Words,bookInfo.Price,bookInfo.MoneyAvailable,bookInfo.MoneyGiveAvailable);
		if (!rechargeWayDialog.isShowing()) {
			rechargeWayDialog.show();

		}
	}
	
	/**
	 * Same pattern as showRechargeWay, for the dialog that confirms a purchase the balance can
	 * cover.
	 */
	private void showOrderAffirm(AppBookingInfo bookInfo) {
		if (orderAddirmDialog == null) {
			orderAddirmDialog = new OrderAddirmDialog(this,R.style.dialog);
		}
		orderAddirmDialog.setBookInfo(bookInfo.Title,bookInfo.Words,bookInfo.Price,bookInfo.MoneyAvailable,bookInfo.MoneyGiveAvailable);
		if (!orderAddirmDialog.isShowing()) {
			orderAddirmDialog.show();
		}
    	
	}
    
    
	/**
	 * Confirmation callback from the order dialog. It buys the current chapter on a worker thread.
	 * Only after a successful purchase does it store showVip in the database and in BookshowViped,
	 * which decides whether later paid chapters are bought without asking.
	 */
	@Override
	public void buy(final int showVip) {
		new Thread() {
								

			public void run() {
				Object c = null;
				try {
					BookDetailUtils ZheBooking = new BookDetailUtils();
					c = ZheBooking.BookingChapter(bookid, chapterid, uId,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (c == null) {
					String errMsg = "订购失败，可能是网络问题！";
					Looper.prepare();
					Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT)
							.show();

					Looper.loop();
				} else if (c instanceof AppChapterDetail) {
					AppChapterDetail cc = (AppChapterDetail) c;
					entity = new IChapterEntity();
					entity.ID = cc.Id;
					entity.BookID = cc.BId;
					entity.Chapter_ID = entity.ID;
					entity.NextChapterId = new StringBuilder().append(
								cc.NextChapterId).toString();
					entity.PreviousChapterId = new StringBuilder().append(
					cc.PreChapterId).toString();
					entity.ChapterName = cc.Title;
					String str = cc.Content;
					entity.Content = str;
					DbHelper dbHelper = DbHelper.Instance(mContext);
					dbHelper.setBookVipShowed(bookid, showVip);
					BookshowViped = showVip;
					CreateLocalChapter(entity);
					handler.sendEmptyMessage(MSG_SHOW_VIPBOOKINGBACK);
				}else if (c instanceof ZheStatus){
					ZheStatus z = (ZheStatus) c;
					if (z.getErrStatus() == 6) {
						entity = new IChapterEntity();
						entity.IsVipChapter = 6;
						handler.sendEmptyMessage(MSG_VIP);
					}else{
						handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "未知错误，稍后重试！"));
					}
				}				
				

			}
		}.start();
	}	  
    /**
     * Resolves entity for the current chapter of an online book. When continuing with no position
     * or chapter given, it resumes from the shelf row, then loads the book's metadata once. It
     * snapshots the old entity into lastEntity and looks the chapter up locally, taking the first
     * chapter when chapterid is 0. A missing chapter starts a download and returns false.
     * Otherwise bindOnlineBookInfo writes the file, and for next-chapter moves the chapter after
     * it is fetched in advance.
     */
    private Boolean bindOnlineBook(int msg)
    {
    	Boolean b= true;
    	DbHelper db= DbHelper.Instance(mContext);
    	checkDB(db.getReadableDatabase());
    	// Until a database row is read, this entity has a book id of 0; the getBookid()==0 test
    	// below reads the shelf again in that case.
    	ShelfEntity shelf=new ShelfEntity();
    	if(continueread && this.pos==-1 && entity==null && this.bookid>0){
    		shelf=db.getBookShelf(this.bookid);
    		if(null!=shelf && shelf.getChapterid()>0){
    			chapterid=shelf.getChapterid();
    			pos=shelf.getPos();
    			this.shelfmod=shelf.getShelfmod();
    		}
    	}
    	if(bookEntity==null){
    		bookEntity=db.selectBook(bookid);
    		if(shelf==null || shelf.getBookid()==0){
    			shelf=db.getBookShelf(this.bookid);
    		}
    		// A book missing from the database gets a name and cover from the shelf row, or from
    		// the launch extras when there is no shelf row.
    		if(bookEntity==null)
    		{
    			bookEntity = new IBookEntity();
    			if(shelf!=null){
    				bookEntity.Name=shelf.getBookname();
    				bookEntity.ImageUrl=shelf.getImageurl();
    			}else{
    				bookEntity.Name=fileName;
    				bookEntity.ImageUrl=this.cover;
    			}
    		}else{
    			BookshowViped = bookEntity.showviped;
    		}
    		
    	}
    	if(null!=shelf && shelf.getBookid()>0){
    		this.shelfed=true;
    		MApplication.isBookshelfChange=true;
    	}
    	if(this.entity!=null){
    		// The clone lets a failed download restore the chapter that was showing.
    		this.lastEntity=(IChapterEntity)this.entity.clone();
    	}
		if (this.chapterid==0 && this.bookid >0)
		{
			entity =db.findFristChapter(this.bookid);
		}else {
			entity =db.selectChapter(this.chapterid);
		}		
    	if(entity==null){
    		Log.i(logName,"down from web chapterid:" + Integer.toString(this.chapterid));
    		getFromWeb(msg,this.chapterid);
    		b=false;
    	}
    	else if (!bindOnlineBookInfo(msg)){
    		b=false;
    	}    	    		
    	else{
    		// Fetching ahead only happens when moving forward and when a next chapter exists;
    		// "lastpage" and "0" both mark the end.
    		if(msg==MSG_NEXTCHAPTER && !entity.NextChapterId.trim().equalsIgnoreCase("lastpage") && !entity.NextChapterId.trim().equals("0")){
    			PreLoadNextChapter(Integer.parseInt(entity.NextChapterId));//预加载下一章
    		}
    	}
    	return b;
    }
    /**
     * Runs on a worker thread. If the given chapter is not in the database yet, it is downloaded
     * with MSG_PRELOADNEXTCHPATER, which shows no progress dialog, leaves entity unchanged, and
     * falls into the handler's default case.
     */
    private void PreLoadNextChapter(final int downloadBeginChapterid){
    	new Thread(new Runnable() {
			 
            @Override
            public void run() {            	
    	    	DbHelper db= DbHelper.Instance(mContext);
    	    	checkDB(db.getReadableDatabase());
    			IChapterEntity nextEntity = db.selectChapter(downloadBeginChapterid);
    			if (nextEntity==null)
    			{
    				getFromWeb(MSG_PRELOADNEXTCHPATER,downloadBeginChapterid);
    			}
            }
         }).start();
    }
    
    /**
     * Turns entity into a readable file. The path is ibook/<BookID>/<ID>.txt, for example
     * ibook/12/345.txt for book 12 and chapter 345. A missing file is written from entity.Content,
     * and empty content triggers a download instead. It then sets filePath and the names shown on
     * the page. It returns false only when entity is null.
     */
    private boolean bindOnlineBookInfo(int msg)
    {
    	boolean b =true;
		if(this.entity==null)
		{
			handler.sendEmptyMessage(MSG_SHOWNETWORKERR);
    		b=false;
		}else{
			this.chapterid=entity.ID;
			String BOOK_DIR="ibook/"+entity.BookID;
			this.fileName=Integer.toString(this.chapterid)+".txt";
			FileHelper fileHelper=new FileHelper();
			if (fileHelper.IsFileExist(BOOK_DIR, fileName)==false)
			{
				Log.i(logName, "create file:" + BOOK_DIR +"/"+ fileName);
				if (entity.Content==null || entity.Content.length()==0)
				{
					getFromWeb(msg, this.chapterid);
					return false;
				}

				// Html.fromHtml removes the markup and leaves plain text, which getBytes encodes
				// in the platform's default charset. A null result from WriteFile is reported as
				// full storage or missing permission.
				InputStream inputStream= new ByteArrayInputStream(Html.fromHtml(entity.Content).toString().getBytes());
				if(fileHelper.WriteFile(BOOK_DIR,fileName,inputStream)==null){
					handler.sendEmptyMessage(MSG_SHOW_NO_DISK_SPACE);
					return false;
				}
			}
			filePath=fileHelper.getSDPATH()+BOOK_DIR+"/"+fileName;
	       	
	  		if (entity.ChapterName==null){
				entity.ChapterName = "";
			}
	  		// The chapter title is drawn as the page's file name and the book title, wrapped in
	  		// 《》, as the book name; bookName then takes the chapter title for the top bar.
	  		if (bookEntity.Name!=null){
		  		pagefactory.setFileName(entity.ChapterName);
		  		pagefactory.setBookName("《"+bookEntity.Name.trim()+"》");
	  		}else{
	  			pagefactory.setFileName(entity.ChapterName);
	  		}
  			bookName=pagefactory.getFileName();

		}
    	return b;
    }

    /**
     * Opens filePath in the factory. A pending positive pos is applied once and then zeroed, so
     * later opens start at the beginning. Any exception posts MSG_SHOWOPENFILEFAILED and returns
     * false.
     */
    private boolean bindContent(String filePath){
    	boolean b = false;
    	try
  	   {

  			pagefactory.openBook(filePath);  			
  			if(this.pos >0)
  			{
  				pagefactory.setBeginPos(this.pos);
  				this.pos=0;
  			}
  			b=true;
  		}	  		
  		catch(Exception e)
  		{
  			handler.sendEmptyMessage(MSG_SHOWOPENFILEFAILED);
  		}
    	return b;
    }
    /**
     * Kept so onDestroy can interrupt the latest download.
     */
    private Thread getBookThread;
    /**
     * Without a network, a non-prefetch request just restores lastEntity. Otherwise a worker
     * fetches up to AutoDownLoadCount chapters, following each NextChapterId. With a count of 3
     * starting at chapter 100, it fetches 100, then the two chapters after it, and stops early at
     * "lastpage" or 0. Success stores entity and posts msg for the handler to finish the step.
     */
    private void getFromWeb(final int msg,final int downloadBeginChapterid)
    {
		if(isConnectNet())
		{
			if(msg!=MSG_PRELOADNEXTCHPATER){
				showProgressDialog();
			}
			getBookThread = new Thread(new Runnable() {		 
	            @Override
	            public void run() {
	            	try{
	            		nextchapterid = downloadBeginChapterid;
	            		boolean succeed=true;
	            		for(int i=0;i<pagefactory.setting.getAutoDownLoadCount();i++)
	            		{
	            			IChapterEntity newEntity=getChapterEntityOnline(bookid,nextchapterid);
	                    	if(newEntity==null){
	                    		handler.sendEmptyMessage(MSG_GETFROMWEBERROR);
	                    		succeed=false;
	                    		break;
	                    	}
	                    	// Only the first chapter of a non-prefetch request becomes the chapter
	                    	// being read; later ones are just saved to disk.
	                    	if(i==0 && msg!=MSG_PRELOADNEXTCHPATER)
	                    		entity=newEntity;                   	
	                    	// States 2, 4 and 6 stop the chain. A paid chapter found after the
	                    	// first is left unfetched without an error, while a paid first chapter
	                    	// goes to showVipPanel.
	                    	if(newEntity.IsVipChapter>1){
	                    		if (i > 0)
	                    		{
		                    		break;
	                    		}
	                    		handler.sendEmptyMessage(MSG_VIP);
	                    		succeed=false;
	                    		break;
	                    	}
	                    	CreateLocalChapter(newEntity);
	                    	// "lastpage" or 0 marks the end of the book, so there is nothing further
	                    	// to chain.
	                    	if(newEntity.NextChapterId.equalsIgnoreCase("lastpage") || newEntity.NextChapterId.equals("0")){
	                    		break;
	                    	}else{
	                    		nextchapterid = Integer.parseInt(newEntity.NextChapterId);
	                    	}
	            		}
	            		
	                	// A null chapter and a paid first chapter have already posted their own
	                	// message, so msg is sent only after the loop completes.
	                	if(succeed){
	                		insertChapterEntityToDB(entity);
	                		handler.sendEmptyMessage(msg);
	                	}
	            	}
	            	catch(Exception ex){
	            		Log.i(logName,"获取远程章节错误：" +ex.toString());
	            	}
	            	
	            }
			 });
			getBookThread.start();
		}else{
			if(msg!=MSG_PRELOADNEXTCHPATER && lastEntity!=null){
				this.backToLastEntity();
			}
		}
    }
    public void closeProgressDialog()
    {
		dlog.dismiss();
    }
    protected void showProgressDialog() {
		dlog.show();
	}
	/**
	 * Saves a downloaded chapter as ibook/<bookid>/<ID>.txt. The content is captured before
	 * insertChapterEntityToDB runs, because that call blanks entity.Content. Empty content is
	 * saved as a short notice that the chapter is empty, so the file always exists.
	 */
	private void CreateLocalChapter(IChapterEntity newEntity)
	{
		String BOOK_DIR="ibook/"+this.bookid;
		String content =newEntity.Content;
		insertChapterEntityToDB(newEntity);		
		String fileName = Integer.toString(newEntity.ID)+".txt";
		FileHelper fileHelper=new FileHelper();
		File tempFile=null;
		if (content==null || content.length()==0)
		{
			InputStream inputStream= new ByteArrayInputStream(Html.fromHtml("章节内容为空").toString().getBytes());
			tempFile=fileHelper.WriteFile(BOOK_DIR,fileName,inputStream);
		}else{	
			Log.i(logName, "create file:" + BOOK_DIR +"/"+ fileName);
			InputStream inputStream= new ByteArrayInputStream(content.getBytes());
			tempFile= fileHelper.WriteFile(BOOK_DIR,fileName,inputStream);
		}
		
		if(tempFile==null){
             handler.sendEmptyMessage(MSG_SHOW_NO_DISK_SPACE);	                    		
		}
		
	}
	/**
	 * Keeps chapter metadata in the database but not the text, which lives only in the file; the
	 * caller's object loses its Content as a side effect. A null chapter is reported as an
	 * unreadable file.
	 */
	private void insertChapterEntityToDB(IChapterEntity entity)
	{
		if (entity == null)
		{
			 handler.sendEmptyMessage(MSG_SHOWOPENFILEFAILED);	
		}else{
			entity.Content="";//内容不再入库
	     	DbHelper db= DbHelper.Instance(mContext);
	     	checkDB(db.getWritableDatabase());
	     	db.insertChapter(entity);		
		}
		
	}
    /**
     * Waits in 10 ms steps while the database reports a lock held by another thread or by this
     * one. Interrupts are logged, and the wait goes on.
     */
    private void checkDB(SQLiteDatabase db)
	{
		while(db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()){
		         Log.w("dblock", "db is locked by other threads!"); 
		         try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}
	/**
	 * Created as a field of the activity, so it runs on the main thread's Looper. Every worker
	 * thread uses it to touch views, dialogs and the page.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VIP:
				showVipPanel();
				break;
			// The opening chapter has been downloaded. It writes the file, opens it, and draws the
			// page before any dialog appears.
			case MSG_ONCREATE:
				closeProgressDialog();
				bindOnlineBookInfo(MSG_ONCREATE);
		        if(bindContent(filePath)){ //在弹出panel之前，先把页面画好
		        	pagefactoryOnDraw(mCurPageCanvas);
		        	mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
			        mPageWidget.postInvalidate();
			        savePos();
			        setTopMenuText(true);
		        }
				break;
			// Finishes a pageUp that had to download the previous chapter. The turn starts at 20%
			// of the width and 90% of the height, which is (216, 1728) on a 1080 x 1920 screen.
			case MSG_PRECHAPTER:
				bindOnlineBookInfo(MSG_PRECHAPTER);
				bindContent(filePath);
		    	try {
					pagefactory.preChapter();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		    	pagefactoryOnDraw(mNextPageCanvas);
		    	mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		    	float x=(float) (screenWidth*0.2);
		    	float y=(float) (screenHeight*0.9);
		    	mPageWidget.startAction(x,y);
		    	savePos();		      			
		      	closeProgressDialog(); 
		    	setTopMenuText(true);
				break;
			// Finishes a pageNext that had to download the next chapter. The text opens at its
			// first page, and the position is saved before the turn animation starts.
			case MSG_NEXTCHAPTER:
				bindOnlineBookInfo(MSG_NEXTCHAPTER);
				bindContent(filePath);
                
		    	pagefactory.reset();
		    	pagefactoryOnDraw(mNextPageCanvas);
				mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
				savePos();
				mPageWidget.startAction();			
				closeProgressDialog();
					
		    	setTopMenuText(true);	
	    		break;
			// Runs after the current chapter was fetched again to learn its next id. The end of
			// the book shows a toast. Otherwise the next chapter loads the same way as in
			// pageNext.
			case MSG_CHECKNEXTCHAPTER:
            	if(entity.NextChapterId.trim().equalsIgnoreCase("lastpage") || entity.NextChapterId.trim().equals("0")){ 	    				
    				Toast.makeText(mContext, "已经达到最后一页", Toast.LENGTH_SHORT).show();
					closeProgressDialog();
            	} else{
            		chapterid = Integer.parseInt(entity.NextChapterId);
                	bindData(MSG_NEXTCHAPTER);
            		pagefactory.reset();
    				pagefactoryOnDraw(mNextPageCanvas);
    				mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
    				savePos();				
    				mPageWidget.startAction();			
    				closeProgressDialog();
            	}
			    	
	    		break;
			// A failed download puts back the previous chapter and lets the widget finish its
			// pending turn.
			case MSG_GETFROMWEBERROR:
				backToLastEntity();
				Toast.makeText(mContext,
						"下载章节错误，请检查网络后重试！",
						Toast.LENGTH_SHORT).show();
				mPageWidget.startAction();			
				closeProgressDialog();
				break;		
			// This case and the three error cases below close the reader when the factory holds no
			// text (buffer length 0), so a blank page is never left on screen.
			case MSG_SHOWNETWORKERR:
	        	Toast.makeText(mContext, "您的网络连接异常，不能下载下一章节", Toast.LENGTH_SHORT).show();	
	        	closeProgressDialog();
				if(pagefactory.getBufLen() == 0){
					Read.this.finish();
				}
				break;	

			// The local file has been opened by bindData's worker thread and is drawn here.
			case MSG_ONLOCALCREATE:
				pagefactoryOnDraw(mCurPageCanvas);
				mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
				mPageWidget.postInvalidate();
	            savePos();
	    		closeProgressDialog();				
				break;
			case MSG_SHOWOPENFILEFAILED:
				Toast.makeText(mContext, "无法打开文件！", Toast.LENGTH_LONG).show();	
				closeProgressDialog();
				if(pagefactory.getBufLen() == 0){
					Read.this.finish();
				}
				break;
			case MSG_SHOW_NO_DISK_SPACE:
				Toast.makeText(mContext, "存储空间满或者没有权限，请检查后重试！", Toast.LENGTH_LONG).show();	
				closeProgressDialog();
				if(pagefactory.getBufLen() == 0){
					Read.this.finish();
				}
				break;
			case MSG_SHOW_VIPGETERROR:
				Toast.makeText(mContext, "获取vip章节错误！", Toast.LENGTH_LONG).show();	
				closeProgressDialog();
				if(pagefactory.getBufLen() == 0){
					Read.this.finish();
				}
				break;
			// A purchased chapter has been written locally. It rebuilds filePath from entity,
			// closes the confirm dialog, and redraws from the chapter's start.
			case MSG_SHOW_VIPBOOKINGBACK:
				bindOnlineBookInfo(MSG_SHOW_VIPBOOKINGBACK);
	          	if (orderAddirmDialog != null && orderAddirmDialog.isShowing()) {
	        		orderAddirmDialog.dismiss();
	        	}
	        	if(bindContent(filePath)){
        			pagefactory.reset();
        	    	pagefactoryOnDraw(mCurPageCanvas);
        	    	mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
        	    	mPageWidget.postInvalidate();
        	    	mPageWidget.startAction();
        			savePos();				         			
        	    	setTopMenuText(true);	
	        	}
				break;
			// Posted by savePos(true) once the shelf write has been attempted.
			case MSG_ExitWindow:
				finish();
				break;
			case MSG_SHOW_TOAST:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
            	break;
			case MSG_PARSE_ALIPAY:
				  String result = (String) msg.obj;
				  parseAlipayData(result);
				break;	
			// Only type 1 leads to a payment; other types stop after the order is created.
			case MSG_PAY_TYPE:
				
				int orderNo = (Integer)msg.obj;

				if (type == 1) {
					alipay(orderNo);
				}
		    	
				break;
			default:
				break;
			}
		}
	};

    /**
     * Creates the top bar once, then refreshes its title and bookmark list and whether the current
     * page is marked.
     */
    private void setTopMenuText(boolean loadBookmark)
    {
    	Log.i("content", "settop");
    	if(settingMenuTop==null){
	    	settingMenuTop = new ReadSettingMenuTop(this,bookMarkClickListener,bookMarkContentClickListener);
    	}
    	settingMenuTop.setBookname(bookName);
    	loadBookMarkList();
		settingMenuTop.setHasMark(hasMark());
    	
    }
    /**
     * Replaces the list with the marks for this chapter of an online book, or for this file path
     * of a local book.
     */
    private void loadBookMarkList()
    {
    	this.bookmarklist.clear();
    	DbHelper db = DbHelper.Instance(mContext);
    	checkDB(db.getWritableDatabase());
    	if(this.bookid>0){
    		this.bookmarklist =db.getBookMarkListOnlineBook(this.bookid,this.chapterid);
    	}else{
    		this.bookmarklist =db.getBookMarkListLocalBook(this.filePath,null);
    	}
    	
    }
    private View.OnClickListener bookMarkContentClickListener = 
    		new View.OnClickListener(){
				@Override
				public void onClick(View v) {   
					markContentClick();
				}       		
       };
    /**
     * Shows the history toast in onDestroy; opening the bookmark screen clears it and the back key
     * sets it again.
     */
    private boolean isHint = true;
	/**
	 * Opens the bookmark and contents screen with this reader's book and chapter extras plus
	 * isRead. Online books send the book's name and local ones the file name.
	 */
	private void markContentClick() {
		isHint = false;
		Intent it = new Intent(mContext,
				BookMarkAndContent.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRead", true);
		Log.i("信息", String.valueOf(bookid));
		if(bookid>0){
			bundle.putString("bname",bookEntity.Name);
		}else{
			bundle.putString("bname",bookName);
		}
		bundle.putInt("bid", bookid);
		bundle.putInt("cid", chapterid);
		bundle.putInt("lastChapterId",this.lastChapterId);
		bundle.putInt("bookStatus", bookStatus);
		it.putExtras(bundle);

		startActivity(it);
       		
	}
    /**
     * Toggles a bookmark on the current page. An existing mark is deleted from the database and
     * the list by getMarkID's index. A new mark stores book, chapter, path, progress, page start
     * offset and the getOneLine(40) preview. The page is then redrawn so its bookmark sign
     * follows.
     */
    private View.OnClickListener bookMarkClickListener = 
		 					new View.OnClickListener()
			 		   		 {
							@Override
							public void onClick(View v) {
								Boolean hasmark = settingMenuTop.getHasMark();
								if (hasmark)
                    	        {
                    	        	int markid = getMarkID();
                    	        	DbHelper db = DbHelper.Instance(mContext);
                    	        	db.deleteBookMark(bookmarklist.get(markid).getId(),0);
                    	        	bookmarklist.remove(markid);
                    	        	settingMenuTop.setHasMark(false);
                    	        }else
                    	        {
                    	        	BookMarkEntity markEntity = new BookMarkEntity();
                    	        	markEntity.setBookid(bookid);
                    	        	markEntity.setChapterid(chapterid);
                    	        	markEntity.setFilepath(filePath);
                    	        	markEntity.setProgress(pagefactory.nprogress());
                    	        	markEntity.setMarkName(bookName);
                    	        	markEntity.setPos(pagefactory.getBeginPostion());
                    	        	markEntity.setInfo(pagefactory.getOneLine(40));
                    	        	markEntity.setAddtime(new Date());
                    	        	DbHelper db = DbHelper.Instance(mContext);
                    	        	db.insertBookMark(markEntity);
                    	        	bookmarklist.add(markEntity);
                    	        	settingMenuTop.setHasMark(true);
                    	        	Toast.makeText(mContext, "成功加入书签", Toast.LENGTH_SHORT).show();
                    	        }
                    	        pagefactoryOnDraw(mCurPageCanvas);                    	      
                    	        mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
                    	        mPageWidget.postInvalidate();	
							}       		
       		       };//书签数据库操作
       private Boolean hasMark()
       {
    	   return getMarkID()>=0;
       }
       /**
        * Returns the index of the first bookmark inside the current page, or -1 when none is.
        */
       private int getMarkID(){
    	   if (bookmarklist==null || bookmarklist.size()==0){
    		   return -1;
    	   }
    	   int beginPos = pagefactory.getBeginPostion();
    	   int endPos = pagefactory.getCurPostion();
    	   for(int i=0;i<bookmarklist.size();i++)
    	   {
    		   int markPos = bookmarklist.get(i).getPos();
    		   // A bookmark belongs to the current page when its stored position is in [beginPos,
    		   // endPos). For a page spanning 1200 to 1850, a mark at 1200 matches and one at 1850
    		   // belongs to the next page. A page not laid out yet (endPos equals beginPos) holds
    		   // the mark at its begin.
    		   if(beginPos<=markPos && (markPos <endPos || markPos==beginPos))
    		   {
    			   return i;
    		   }    		   
    	   }
    	   return -1;
       }
	
    /**
     * Stores the display size in screenWidth and screenHeight. When not in full screen, it reads
     * the status bar height through reflection on the internal dimension class. Any reflection
     * failure leaves the height at 0.
     */
    private int initScreedWH(boolean fullScreen)
    {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        int sbar=0;
        if (!fullScreen)
        {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                int statusBarResId = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
                sbar = getResources().getDimensionPixelSize(statusBarResId);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return sbar;
    }     
    /**
     * Saves the reading position to the shelf on a worker thread, so page turns do not wait for
     * the database. Online books save chapter, page start offset, chapter title, cover and
     * progress. Errors, such as a missing chapter title, are only logged.
     */
    public void savePos(){
		    new Thread(new Runnable() {
		 
		        @Override
		        public void run() {
		        	 try
		        	 {
		        	    DbHelper db = DbHelper.Instance(mContext);
		        	    checkDB(db.getWritableDatabase());
		        	    if(bookid>0){		        	    	
		        	    	db.setBookShelf(bookid,bookEntity.Name,chapterid,pagefactory.getBeginPostion(),entity.ChapterName,bookEntity.ImageUrl,pagefactory.nprogress(),new Date(),false);
		        	    }else{
		        	    	// Local books never save a progress of 0; it becomes 0.1.
		        	    	float f=pagefactory.nprogress()==0?(float)0.1:pagefactory.nprogress();
		        	    	db.setBookShelf(filePath,fileName,pagefactory.getChapterid(),pagefactory.getBeginPostion(),f,new Date());
		        	    }
		        	    
		        	 }catch(Exception ex) {
		        		 Log.i(logName,ex.toString());
		        	 }
		        }
		    }).start();    		
    }  
    /**
     * Variant used when leaving through the exit dialog. It adds the book to the shelf, updates
     * the shelf's status and last chapter, and marks the shelf as changed. MSG_ExitWindow is
     * posted even when saving fails, so the reader always closes.
     */
    public void savePos(final boolean needAdd){
	    new Thread(new Runnable() {
	 
	        @Override
	        public void run() {
	        	 try
	        	 {
	        	    DbHelper db = DbHelper.Instance(mContext);
	        	    checkDB(db.getWritableDatabase());
	        	    if(bookid>0){
	        	    	db.setBookShelf(bookid,bookEntity.Name,chapterid,pagefactory.getBeginPostion(),entity.ChapterName,bookEntity.ImageUrl,pagefactory.nprogress(),new Date(),needAdd);
	        	    	db.updateBookShelfNeedUpdate(bookid, bookStatus, lastChapterId);
	      	    		db.updateBookShelfNeedUpdate(bookid, bookStatus, lastChapterId);
	        	    	MApplication.isBookshelfChange=true;
	        	    }else{
	        	    	float f=pagefactory.nprogress()==0?(float)0.1:pagefactory.nprogress();
	        	    	db.setBookShelf(filePath,fileName,pagefactory.getChapterid(),pagefactory.getBeginPostion(),f,new Date());
	        	    }	        	    
	        	 }catch(Exception ex) {
	        		 Log.i(logName,"save pos error! " + ex.toString());
	        	 }
	        	 handler.sendEmptyMessage(MSG_ExitWindow);
	        }
	    }).start();  
    }  
	/**
	 * One item is enough for the system to call onMenuOpened, where the reader's own menu replaces
	 * it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) { 
		openMenu();
	    return false; // 返回为true 则显示系统menu 
	} 
	
	/**
	 * Toggles the bottom menu and the top bar together and pauses auto-scroll while they are open.
	 * Closing the menu also closes any open settings panel. If auto-scroll was in progress, it
	 * resumes without turning a page.
	 */
	private void openMenu() {
		if(timerIsRuning){
			this.timerTask.cancel();
			timerIsRuning=false;
		}		
		this.setTopMenuText(false);
		if (settingMenu==null)
		{
			settingMenu = new ReadSettingMenu(this);
			settingMenu.gvBody. setOnItemClickListener(gviewClickListener); 
			settingMenu.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					removeAllSettingWindows();
					settingMenuTop.dismiss();
					if(playheight>0 && timer!=null)
					{
				    	Toast.makeText(mContext, "继续自动滚屏", Toast.LENGTH_SHORT).show();
						autoChangePage(false);
					}
				}
				
			});
		}
		if(settingMenuTop==null){
	    	settingMenuTop = new ReadSettingMenuTop(this,bookMarkClickListener,bookMarkContentClickListener);
		}		
		if (settingMenu.isShowing() || settingMenuTop.isShowing()){
			 settingMenu.dismiss();
			 settingMenuTop.dismiss();
		}else{
			// Night mode shows the day-mode label and icon on tab 3, so a tap switches back.
			if(this.pagefactory.setting.IsOnNightMode())
			{
				settingMenu.tabTitleList[3]=ReadSettingMenu.READ_DAY_TEXT;
				settingMenu.tabIconList[3]=ReadSettingMenu.READ_DAY;
			}
			settingMenu.showAtLocation(this.mPageWidget, Gravity.BOTTOM, 0, 0);
			settingMenuTop.setBookname(bookName);
			settingMenuTop.showAtLocation(this.mPageWidget, Gravity.TOP, 0, sbarHeight);
		}
		
	}
	/**
	 * Closes the font, background, brightness and progress panels, so only one panel is visible
	 * above the menu at a time.
	 */
	private void removeAllSettingWindows(){
		if(changeFont !=null && changeFont.isShowing())
		{
			changeFont.dismiss();
		}
		if(changeBackImage !=null && changeBackImage.isShowing())
		{
			changeBackImage.dismiss();
		}
		if(changeBrightness !=null && changeBrightness.isShowing())
		{
			changeBrightness.dismiss();
		}	
		if(changeProgress !=null && changeProgress.isShowing())
		{
			changeProgress.dismiss();
		}	

		
	}
	/**
	 * Handles the bottom menu's tabs by position 0 to 7. Each panel is built on first use and
	 * toggled on later taps, with any other panel closed first.
	 */
	private AdapterView.OnItemClickListener gviewClickListener
	= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			switch(arg2){
				case 0://字体大小
					if(changeFont==null){
				    	changeFont=new ChangeFont(mContext);
				    	changeFont.fontSize.setText(String.valueOf(pagefactory.setting.getFontSize()));
				    	changeFont.fontSizeAddButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
					    		int size=pagefactory.setting.getFontSize();
					    		// The font size stays between 20 and 70; each tap changes it by 1
					    		// and lays the page out again.
					    		if(size<70){
					    			size++;
									changeFont.fontSize.setText(String.valueOf(size));
									pagefactory.setting.setFontSize(size);
									reloadPage();
					    		}					    		
							}
						});
				    	changeFont.fontSizeReduceButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
					    		int size=pagefactory.setting.getFontSize();
					    		if(size>20){
					    			size--;
									changeFont.fontSize.setText(String.valueOf(size));
									pagefactory.setting.setFontSize(size);
									reloadPage();
					    		}					    		
							}
						});
				    	// The slider shows half the stored spacing. A spacing of 10 shows as 5,
				    	// and dragging to 7 stores 14.
				    	changeFont.vsSeekBar.setProgress((int)(pagefactory.setting.getVerticalSpacing()*0.5));
				    	changeFont.vsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
							
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}
							
							@Override
							public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
								pagefactory.setting.setVerticalSpacing(progress*2);
								reloadPage();
							}
						});
						changeFont.colorPickerButton.setOnClickListener(new View.OnClickListener() 
				    		{
				    			public void onClick(View v) {
				    				final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(mContext, null, pagefactory.setting.getTextColor());
				    				LinearLayout layout = new LinearLayout(mContext);
								    layout.setPadding(20, 20, 20, 20);
								    layout.setOrientation(LinearLayout.VERTICAL);

								    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
								    params.gravity = Gravity.CENTER_HORIZONTAL;
								    colorPickerDialog.setLayoutParams(params);
				    				layout.addView(colorPickerDialog);

								    new AlertDialog.Builder(mContext).setTitle("请选择颜色").setView(layout)
								    	.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				    						public void onClick(DialogInterface dialog, int which) {
								    		    // The chosen color is used for both the body text
								    		    // and the info line.
								    		    pagefactory.setting.setTextColor(colorPickerDialog.getColor());
								    		    pagefactory.setting.setInfoTextColor(colorPickerDialog.getColor());
								            	reloadPage();
				    						}
				    					}).setNegativeButton("取消", null).show();
				    			}
				    		});
				    	}
					if(changeFont.isShowing()){
						changeFont.dismiss();
					}else{
						removeAllSettingWindows();
				    	changeFont.showAtLocation(mPageWidget, Gravity.BOTTOM,0, settingMenu.mLayout.getHeight());						
					}
					break;
				case 1://背景图
					if(changeBackImage==null){
						changeBackImage=new ChangeBackImage(mContext);
						changeBackImage.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								// Picking a background turns night mode off. The text color is
								// taken from fontClolors at the same index as the image, so each
								// background has its own text color.
								if(pagefactory.setting.IsOnNightMode()){
									pagefactory.setting.setNightOff();
									settingMenu.tabTitleList[3]=ReadSettingMenu.READ_NIGHT_TEXT;
									settingMenu.tabIconList[3]=ReadSettingMenu.READ_NIGHT;
									settingMenu.gViewAdapter.notifyDataSetChanged();
								}
								pagefactory.setting.setBackgroudImage(arg2);
								pagefactory.setting.setTextColor(ChangeBackImage.fontClolors[arg2]);
								pagefactory.setting.setInfoTextColor(ChangeBackImage.fontClolors[arg2]);
								reloadPage();								
							}
						});
						changeBackImage.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								// Radio buttons map to page-turn modes: style1 to 1, style2 to 3,
								// style3 to 2, and anything else to 3.
								int changePage=3;
								switch (checkedId) {
								case R.id.style1:
									changePage=1;
									break;
								case R.id.style2:
									changePage=3;
									break;
								case R.id.style3:
									changePage=2;
									break;

								default:
									break;
								}
								pagefactory.setting.setChangePage(changePage);
								mPageWidget.setChangePage(changePage);
								mPageWidget.reset();
							}
						});
					}
					if(changeBackImage.isShowing()){
						changeBackImage.dismiss();
					}else{
						removeAllSettingWindows();
						changeBackImage.showAtLocation(mPageWidget, Gravity.BOTTOM,0, settingMenu.mLayout.getHeight(),pagefactory.setting.getBackgroudImage(),pagefactory.setting.getChangePage());
					}
					break;
				case 2://亮度
					if(changeBrightness==null){
						changeBrightness=new ChangeBrightness(mContext);
						// Initial slider position: the saved brightness (0 to 255), the value the
						// slider saves.
						changeBrightness.brightnesssSeekBar.setProgress(pagefactory.setting.getBrightness());
						changeBrightness.brightnesssSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
							
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}
							
							@Override
							public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
								pagefactory.setting.setBrightness(progress);
								setBrightness(progress);
							}
						});
					}
					if(changeBrightness.isShowing()){
						changeBrightness.dismiss();
					}else{
						removeAllSettingWindows();
						changeBrightness.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,settingMenu.mLayout.getHeight());
					}
					break;
				case 3: //黑夜模式
					// Tab 3's label tells the current mode. The night label means day mode is on,
					// so a tap switches night mode on and the label changes to day.
					if(settingMenu.tabTitleList[3]==ReadSettingMenu.READ_NIGHT_TEXT){
						pagefactory.setting.setNightOn();
						settingMenu.tabTitleList[3]=ReadSettingMenu.READ_DAY_TEXT;
						settingMenu.tabIconList[3]=ReadSettingMenu.READ_DAY;
					}else{
						pagefactory.setting.setNightOff();
						settingMenu.tabTitleList[3]=ReadSettingMenu.READ_NIGHT_TEXT;
						settingMenu.tabIconList[3]=ReadSettingMenu.READ_NIGHT;
					}
					settingMenu.gViewAdapter.notifyDataSetChanged();					
					reloadPage();
					break;
				case 4://书签
					markContentClick();
					break;
				case 5://进度
					if(changeProgress==null){
						changeProgress=new ChangeProgress(mContext);
						// The jump dialog takes a percentage. Its initial text is progress × 100
						// in df's format, so 0.4237 shows as 42.37. Text that does not parse as a
						// number is ignored.
						changeProgress.jumpButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {								
								final EditText edit = new EditText(mContext);
						        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						        edit.setText(df.format(pagefactory.nprogress()*100));
						        new AlertDialog.Builder(mContext).setTitle("请输入跳转百分比")
						        .setIcon(android.R.drawable.ic_dialog_info).setView(edit)
						        .setPositiveButton("跳转", new DialogInterface.OnClickListener(){
						        	 @Override  
						        	    public void onClick(DialogInterface dialog, int which) {
						        		 try
						        		 {
						        		   Float p = Float.parseFloat(edit.getText().toString());						                   		   
						                   pagefactory.setProgress(p);
						                   reloadPage();
						                   changeProgress.progressText.setText(df.format(p)+"%");
						                   // isChange is turned off while the slider is set from
						                   // code, so its listener does not jump again.
						                   changeProgress.isChange=false;
						                   changeProgress.progressSeekBar.setProgress(pagefactory.getProgress());
						                   changeProgress.isChange=true;
						        		 } catch (NumberFormatException e) {
						        				return;
						        		 }
						        	  }
						        }
						        ).setNegativeButton("取消", null).show();
							}
						});
						changeProgress.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
							
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {	
							}
							
							@Override
							public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
								// Only moves made while isChange is on jump the page, which skips
								// the slider updates made from code.
								if(changeProgress.isChange){
									pagefactory.setProgress(progress);
									reloadPage();
				              	changeProgress.progressText.setText(df.format(pagefactory.nprogress()*100)+"%");	
								}
								
							}
						});
					}
					if(changeProgress.isShowing()){
						changeProgress.dismiss();
					}else{
						removeAllSettingWindows();
			    		changeProgress.isChange=false;
			    		changeProgress.progressSeekBar.setProgress(pagefactory.getProgress());
			    		changeProgress.isChange=true;
			    		changeProgress.progressText.setText(df.format(pagefactory.nprogress()*100)+"%");
						changeProgress.showAtLocation(mPageWidget, Gravity.BOTTOM,0, settingMenu.mLayout.getHeight());
					}
					break;				
				case 6: //自动滚屏
					 // Starting auto-scroll keeps the screen on with the -1 timeout, closes the
					 // menus, and turns one page at once. A second tap stops it.
					 if(playheight==0)
					 {
	                	Toast.makeText(mContext, "自动滚屏开始,开启屏幕常亮", Toast.LENGTH_SHORT).show();	
	                	settingMenu.tabTitleList[6]=ReadSettingMenu.STOP_PLAY;
	                	settingMenu.gViewAdapter.notifyDataSetChanged();
	                	setScreenOffTime(-1);
	                	settingMenu.dismiss();
	                	removeAllSettingWindows();
		                 autoChangePage(true);
					 }else{
						 stopAutoChange();
					 }
					break;	
				case 7://设置
					if(settingMenu.isShowing()){
						settingMenu.dismiss();
						removeAllSettingWindows();
					}
					// Settings changed there are picked up by onResume, which reloads them and
					// lays the page out again.
					Intent it = new Intent(mContext,	SettingActivity.class);
					it.putExtra("isFull", true);
					startActivity(it);
					break;
			}			
			
		}
    };
	/**
	 * After rotation or a size change, the screen is measured again, the factory and widget are
	 * resized, new bitmaps are made, and the page is laid out again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
    	super.onConfigurationChanged(newConfig);  
    	//更新屏幕属性
    	this.initScreedWH(pagefactory.setting.getShowfullscreen());
    	pagefactory.setScreen(screenWidth, screenHeight);
    	this.createBitmap();
    	mPageWidget.setWidth(screenWidth);
        mPageWidget.setHeight(screenHeight);
    	mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		reloadPage();		
	}	
	//点击屏幕中央打开菜单，其他位置翻页
    private View.OnTouchListener pageOnTouchListener = new View.OnTouchListener(){
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v,MotionEvent e) {
	    	boolean ret=false;
	        if (v == mPageWidget) {
	            if (e.getAction() == MotionEvent.ACTION_DOWN) {
	            	int x=(int)e.getX();
	            	int y=(int)e.getY();
	            	if(x>=Read.this.screenWidth/3 && x<=Read.this.screenWidth/3*2 && y>=Read.this.screenHeight/3 && y<=Read.this.screenHeight/3*2)
	            	{
	            		openMenu();
	            		return ret;
	            	}
	            	if (timer!=null && timerIsRuning){
	            		stopAutoChange();
	            	}
	            	mPageWidget.calcCornerXY(e.getX(), e.getY());
	            	pagefactoryOnDraw(mCurPageCanvas);
	                if (mPageWidget.DragToRight()) {//向上向左翻页
	    	        	if(!pageUp()) return ret;
	    	        }
	                else {                          //向下向右翻页
	    	        	if(!pageNext()) return ret;
	                }
	                Read.this.mPageWidget.abortAnimation();
	    			Read.this.mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
	    			savePos();					     
				}
	            ret = mPageWidget.doTouchEvent(e);
	            return ret;
	       }
	       else return false;
	    }

	};
	
	//自动滚屏
	protected void autoChangePage(boolean nextpage) {
		if(nextpage){
			this.autoChangePageNextPage();
		}
		this.timerIsRuning=true;
		if(timer == null){
			timer = new Timer();
		}
		timerTask  = new TimerTask() {			
			@Override
			public void run() {
				autoChangePageRun();
			}
		};
		int autoplaytime=this.pagefactory.setting.getAutoPlayTime() * 1000 / screenHeight;
		timer.schedule(timerTask , 1, autoplaytime);

	}
	/**
	 * Runs on the Timer thread. It reveals one more pixel row and redraws through postInvalidate.
	 * At full height it posts the page change to the main thread.
	 */
	private void autoChangePageRun(){
		playheight++;
		this.mPageWidget.h=playheight;
		this.mPageWidget.postInvalidate();
		if (playheight == screenHeight)
		{
			Log.i("my reader", String.format("cancel :%d", playheight));
			handler.post(new Runnable() { public void run() { autoChangePageNextPage(); } });
		}
	}
	/**
	 * Auto-scroll's version of pageNext. It switches the widget to page mode 4, loads the next
	 * chapter at a chapter's end, and stops auto-scroll when there is no next page. The scroll
	 * then starts again from the top of the new page.
	 */
	private void autoChangePageNextPage(){
		pagefactoryOnDraw(mCurPageCanvas);
		try {
			pagefactory.nextPage();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		this.mPageWidget.setChangePage(4);//AUTO自动模式
    	if(this.pagefactory.isLastPage()){
    		if(entity==null || entity.NextChapterId ==null){
    			if(this.chapterid > 0){
    				getFromWeb(MSG_CHECKNEXTCHAPTER,this.chapterid);
    			}
        		stopAutoChange();
        		return;
			}else if(entity.NextChapterId.trim().equals("0") || entity.NextChapterId.trim().equalsIgnoreCase("lastpage")){
				Toast.makeText(mContext, "已经是最后一章", Toast.LENGTH_SHORT).show();
				stopAutoChange();
				return;
        	}else{
            	this.chapterid = Integer.parseInt(entity.NextChapterId);
            	if(!bindData(MSG_NEXTCHAPTER)){
            		stopAutoChange();
            		return;
            	}
            	pagefactory.reset();
        	}	    		
    	}	    			  			
		pagefactoryOnDraw(mNextPageCanvas);
    	mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		playheight=0;
		savePos();		
	}	
	
	
	//音量键翻页时屏蔽音量调节
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When volume keys turn pages, the key-up is consumed too, so the volume does not change.
		if(this.pagefactory.setting.getVolumekey() && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)){
			return true;
		}
        return super.onKeyUp(keyCode, event);
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume down turns forward from 90% by 90% of the screen, and volume up turns back from
		// 20% by 90%. Both return true even when no page turned, so the volume never changes.
		if(this.pagefactory.setting.getVolumekey()){
		    if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
		    	float x=(float) (screenWidth*0.9);
		    	float y=(float) (screenHeight*0.9);
		    	pagefactoryOnDraw(mCurPageCanvas);
		    	if(pageNext()){
		    		Read.this.mPageWidget.abortAnimation();
					Read.this.mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					mPageWidget.startAction(x,y);
	    			savePos();
		    	}
            	return true;
			}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
		    	float x=(float) (screenWidth*0.2);
		    	float y=(float) (screenHeight*0.9);
		    	pagefactoryOnDraw(mCurPageCanvas);
		    	if(pageUp()) {
		    		Read.this.mPageWidget.abortAnimation();
		    		Read.this.mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		    		mPageWidget.startAction(x,y);
		    		savePos();
		    	}
		    	return true;
	    	}
		}
    	// Back first stops auto-scroll when it is running. A second press finishes if the book is
    	// on the shelf, and otherwise asks whether to add it.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		isHint = true;
    		if(timer!=null && timerIsRuning)
    		{
    			stopAutoChange();
    		}else {
    			if (this.shelfed){
    				finish();
    			}else{
    				exitToShelf();
    			}
    		}
    	}else{
    		return super.onKeyDown(keyCode, event);
    	}
    	return true;
    }
	
	private AlertDialog exitDialog ;
	@SuppressLint("NewApi")
	public void exitToShelf(){
		try {
			exitDialog = new AlertDialog.Builder(mContext, R.style.AlertDialogExit).create();
		} catch (NoSuchMethodError e) {
			exitDialog = new AlertDialog.Builder(mContext).create();
		}
		try {
			exitDialog.show();
			Window window = exitDialog.getWindow();
			window.setContentView(R.layout.exitread_dialog);
			Button ok = (Button) window.findViewById(R.id.btn_ok);
			ok.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {				
			            	MApplication.isBookshelfChange=true;
			            	savePos(true);
			            	shelfed=true;
			            	exitDialog.cancel();				    
			            }
			 });
			Button cancel = (Button) window.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	exitDialog.cancel();
			            	finish();
			            }
			});
	  
		} catch (Exception e) {
			finish();
		}	
	}
	
	/**
	 * Cancels the scroll task while keeping the Timer and shows the whole page again. It restores
	 * the saved page-turn mode and the reader's screen timeout, and sets tab 6's label back to
	 * starting auto-scroll.
	 */
	private void stopAutoChange(){
	    if(timerTask!=null)  {
	    	timerTask.cancel();
	    }
		this.timerIsRuning=false;
		this.mPageWidget.h=screenHeight;
		this.mPageWidget.invalidate();
		playheight=0;
		this.mPageWidget.setChangePage(this.pagefactory.setting.getChangePage());
    	Toast.makeText(mContext, "自动滚屏停止", Toast.LENGTH_SHORT).show();	
    	setScreenOffTime(999);
    	settingMenu.tabTitleList[6]=ReadSettingMenu.AUTO_PLAY;
    	settingMenu.gViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Passes battery level and scale, which defaults to 100, to the factory for its info line.
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering in onResume delivers the
	 * current value at once. The first such broadcast draws the page if auto-scroll is idle.
	 */
	public BroadcastReceiver batterChangerReceiver = new BroadcastReceiver(){ 		
  	  @Override  
  	  public void onReceive(Context context, Intent intent) {
  	      if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
  	          int level = intent.getIntExtra("level", 0);
  	          int scale = intent.getIntExtra("scale", 100);
  	          pagefactory.level = level ;
  	          pagefactory.scale = scale ;
  	        if(timer == null && !timerIsRuning && isFirstRun){
	           	 pagefactoryOnDraw(mCurPageCanvas);
	           	 isFirstRun=false;
  	          }
  	      }
  	  }

  	};

	/**
	 * Turns the hardware key backlight off, or gives its control back to the system.
	 */
	private void setButtonLight(boolean enabled)
	  {
	    Window window = getWindow();
	    WindowManager.LayoutParams layoutParams = window.getAttributes();
	    if (enabled)
	      layoutParams.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
	    else
	      layoutParams.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
	    window.setAttributes(layoutParams);
	  }
	/**
	 * Formats percentages with up to two decimals and no trailing zeros, so 42.5 prints as "42.5".
	 */
	DecimalFormat df = new DecimalFormat("##.##");
	//刷新页面
	private void reloadPage()
	{
		pagefactory.initSetting();
	    pagefactory.resetPos();
	    pagefactory.pageStack.clear();
	    pagefactoryOnDraw(mCurPageCanvas);
	    mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
	    this.setBrightness(pagefactory.setting.getBrightness());
	    mPageWidget.invalidate();
	}
	
    private void setScreenOffTime() 
    {
    	setScreenOffTime(999);
    }
    //自动灭屏设置
    private void setScreenOffTime(int delay) 
    {   	
    	if (delay == 999)
    	{
    		delay = pagefactory.setting.getScreenOffTime();
    	}
    	if (SYSTEM_SCREENOFFTIME==0)
    	{
        	SYSTEM_SCREENOFFTIME = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, delay); 
    	}

    	if (delay==-1){
    		Settings.System.putInt(getContentResolver(),
    				Settings.System.SCREEN_OFF_TIMEOUT,
    				10 * 60 * 60 * 1000);    		
    	}else if (delay == 0){ //恢复默认设置
    		Settings.System.putInt(getContentResolver(),
    				Settings.System.SCREEN_OFF_TIMEOUT,
    				SYSTEM_SCREENOFFTIME);
    	}else{
    		Settings.System.putInt(getContentResolver(),
    				Settings.System.SCREEN_OFF_TIMEOUT,
    				delay);
    	}   	
    }
    
   private void setBrightness(int num){

        WindowManager.LayoutParams lp = getWindow().getAttributes();        

        // Maps 0 to 255 onto the window's 0.0 to 1.0 scale. For example, 128 gives about 0.50.
        // Below 20 counts as 20: 0.0 turns the screen black.
        lp.screenBrightness = Math.max(num, 20) / 255f;
        getWindow().setAttributes(lp);
    }

    /**
     * Makes lastEntity the current chapter again after a failed or impossible download. It does
     * nothing when no earlier chapter was recorded.
     */
    private void backToLastEntity()
    {
     	if (this.lastEntity != null){
    		entity = this.lastEntity;
    		chapterid = entity.ID;
    	}
    }
    
    /**
     * Static reply from the latest chapter request. showVipPanel reads it later to get the price
     * and balances.
     */
    private static Object chapter;
    /**
     * Runs on the download thread. It turns the server reply into a chapter: full detail becomes a
     * readable chapter, booking info becomes state 4, and status 2 or 6 becomes state 2. Status
     * 11, other statuses, a failed request and null content all return null, with a toast posted
     * through the handler for statuses. Line breaks are doubled, so "a\r\nb" becomes "a\r\n\r\nb"
     * and paragraphs get a blank line between them.
     */
    public IChapterEntity getChapterEntityOnline(int bookId,int chapterId)
    {
    	IChapterEntity chapt = null;
		try {
			BookDetailUtils zheChap = new BookDetailUtils();
			chapter = zheChap.GetChapterDetail(bookId,chapterId,uId);
		} catch (Exception ex) {
			Log.i(logName, "获取章节内容错误，" + ex.toString());
			return chapt;
		}
		if (chapter instanceof AppChapterDetail) {
			AppChapterDetail cc = (AppChapterDetail) chapter;
			if (cc.Content == null) {
				Log.i(logName,"获取的内容为空");
			} else {
				chapt = new IChapterEntity();
				chapt.ID = cc.Id;
				chapt.BookID = bookId;
				chapt.Chapter_ID = cc.Id;
				chapt.NextChapterId = String.valueOf(cc.NextChapterId);
				chapt.PreviousChapterId = String.valueOf(cc.PreChapterId);
				chapt.ChapterName = cc.Title;
				chapt.Content = cc.Content.replace("\r\n","\r\n\r\n" );

			}
		} else  if (chapter instanceof AppBookingInfo) {
			chapt = new IChapterEntity();
			chapt.IsVipChapter = 4;// 购买的类型

		} else if (chapter instanceof ZheStatus) {
			ZheStatus status = (ZheStatus) chapter;
			if (status.getErrStatus() == 11) {
				handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "请求章节不存在！"));
			} else if (status.getErrStatus() == 2
					|| status.getErrStatus() == 6) {
				chapt = new IChapterEntity();
				chapt.IsVipChapter = 2;// 没有登陆的类型
			} else {
				handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "未知错误！"));
			}

		}
    	return chapt;
    }
	
}
