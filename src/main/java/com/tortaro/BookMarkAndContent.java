/*
 * Shows a book's chapter catalog fifty chapters per page next to its saved bookmarks, in two tabs,
 * and opens Read at a picked chapter or bookmark. BindBook fetches one page on a worker thread and
 * posts MSG_FINISH or MSG_NOCATALOG to the handler, which reloads bookmarks from DbHelper,
 * rebuilds both adapters and the page label, then dismisses the loading dialog. pageIndex and
 * pageCount are shared between that fetch and the next, previous and jump controls. Long-pressing
 * a bookmark offers deleting it or clearing all of the book's bookmarks.
 */
package com.tortaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortaro.comp.BookDetailUtils;
import com.tortaro.entities.AppChapterItem;
import com.tortaro.entities.AppChapterList;
import com.tortaro.entities.BookMarkEntity;
import com.tortaro.entities.IChapterEntity;
import com.tortaro.readhelper.DbHelper;
import com.tortaro.utils.FileHelper;
import com.tortaro.utils.Tools;
import com.tortaro.widget.DefaultLoadDialog;

import java.nio.MappedByteBuffer;
import java.util.List;

public class BookMarkAndContent extends Activity {
	Context context;
	String bookfile;
	String booknameString;
	int bookid;
	int curchapterid;
	BookDetailChapterAdapter adapter;
	BookMarkAdapter markAdapter;
	List<AppChapterItem> listdata;
	List<BookMarkEntity> markdata; 
	List<IChapterEntity> subdata; 	 
	int curindex;
	RelativeLayout emptyBar;
	
	LinearLayout offnetbar;
	private Dialog dlog; 
	
	/**
	 * Catalog pages are 1-based and hold fifty chapters; pageCount comes from the last fetched
	 * page and bounds the next, previous and jump controls.
	 */
	int pageSize = 50;
	int pageIndex = 1;
	int pageCount;
	int rowsCount;
	
	ListView listView,markListView;
	TextView pageText;
	
	Handler handler;
	
	String extString = "";
	
	/**
	 * Drawable ids swapped between the two tab buttons so the selected tab shows the pressed
	 * background.
	 */
	int BACKGROUND_ON = R.drawable.home_toptab_pressed_m;
	int BACKGROUND_OFF = R.drawable.home_folder1_off_l;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isFull = getIntent().getBooleanExtra("isFull", false); 
		if (isFull) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.bookmarkandcontent);
		dlog=new DefaultLoadDialog(this, R.style.loading_dialog);
		init();
		
		
		
		final LinearLayout  pageBar = (LinearLayout)findViewById(R.id.bookbox);
		listView = (ListView)findViewById(R.id.bookcontentlist);
		markListView = (ListView)findViewById(R.id.marklist);
		offnetbar= (LinearLayout) findViewById(R.id.offnetBar);
		emptyBar= (RelativeLayout) findViewById(R.id.emptyBar);
			
		// Retry re-checks the network; with no connection BindOnlineData shows the offline bar
		// again and keeps listdata, so the else branch runs whenever a page was already loaded.
		Button retryButton=(Button) findViewById(R.id.offnet_button);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BindOnlineData();
				// Online, BindOnlineData has dropped the list: the current page is loaded again.
				if(listdata==null)
					BindBook();
				else
				{
					// Finds the current chapter's row in the kept list; if it is absent, curindex
					// keeps its earlier value.
					for (int i = 0; i < listdata.size(); i++) {
						if (listdata.get(i).CId == curchapterid) {
							curindex = i;
							break;
						}
					}
					// Converts a 0-based row index to a 1-based page, e.g. row 120 with pageSize
					// 50 gives 120/50+1 = page 3.
					pageIndex = (curindex / pageSize) + 1;
					BindBook();
					handler.sendEmptyMessage(MSG_FINISH);
				}
			}});
		final Button contentTabButton = (Button)findViewById(R.id.btn_content);
		final Button markbuButton = (Button) findViewById(R.id.btn_bookmark);
		contentTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contentTabButton.setBackgroundResource(BACKGROUND_ON);
				markbuButton.setBackgroundResource(BACKGROUND_OFF);
				listView.setVisibility(View.VISIBLE);
				markListView.setVisibility(View.GONE);
				// The empty bar is shown only when there are no catalog rows and bookid is not
				// positive.
				if((listdata==null || listdata.size()==0)&&bookid<=0)
				{
					emptyBar.setVisibility(View.VISIBLE);
					pageBar.setVisibility(View.GONE);
				}
			}
		});
		// The bookmark tab hides the chapter list and also the offline and empty bars, so neither
		// shows over the bookmark list.
		markbuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contentTabButton.setBackgroundResource(BACKGROUND_OFF);
				markbuButton.setBackgroundResource(BACKGROUND_ON);
				listView.setVisibility(View.GONE);	
				offnetbar.setVisibility(View.GONE);
				markListView.setVisibility(View.VISIBLE);
				emptyBar.setVisibility(View.GONE);
			}
		});
		markListView.setOnCreateContextMenuListener(markListMenuListener); 
	    
		pageBar.setVisibility(View.INVISIBLE);
		
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				int chapterid = listdata.get(position).CId;
				Intent intent=new Intent(context,Read.class);
				intent.putExtra("bid", bookid);
				intent.putExtra("bookfile", bookfile);
				intent.putExtra("bname", booknameString);
	 
				// extString is a field: when bookfile is null it keeps the value from the previous
				// click, and it starts out empty.
				if(bookfile!=null)  {
					extString = FileHelper.getExtensionName(bookfile).toLowerCase();
				} 
				// For a txt file the chapter id is sent as the position to continue from;
				// otherwise it is sent as cid and continueread is false.
				if("txt".equals(extString)) { 
					intent.putExtra("continueread", true);
					intent.putExtra("pos", chapterid); 
				}else {
					intent.putExtra("continueread", false);
					intent.putExtra("cid", chapterid); 
				} 
				// If Read is already in the task, the activities above it are cleared and it is
				// relaunched with these extras.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);			
	 		}
	 	});
	 	
		 
		markListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// A bookmark opens Read in continue mode with both its chapter id and its saved
				// position.
				int chapterid = markdata.get(position).getChapterid();
				Intent intent = new Intent();
				intent.putExtra("cid", chapterid);
				intent.putExtra("bid", bookid);
				intent.putExtra("bname", booknameString);
				intent.putExtra("continueread", true);
				intent.putExtra("bookfile", bookfile);
				intent.putExtra("pos", markdata.get(position).getPos()); 
				intent.setClass(context, Read.class); 
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);						
	 		}
	 		
	 	
	 	});		 
			  
		// Created on the main thread in onCreate, so handleMessage runs there even for messages
		// posted from the worker thread.
		handler=new Handler(){
			public void handleMessage(Message message) {
				switch (message.what) {
				case MSG_FINISH:
					DbHelper dbHepler = DbHelper.Instance(context);
					  
					// Bookmarks are looked up by book id for a book with a positive id and by
					// bookfile otherwise.
					if(bookid>0)
						markdata = dbHepler.getBookMarkListOnlineBook(bookid, 0);
					else 
						markdata = dbHepler.getBookMarkListLocalBook(bookfile, ""); 
					// Both adapters are rebuilt only when the page has chapters; otherwise the
					// empty bar replaces the page bar and the bookmark list keeps its old adapter.
					if (listdata!=null && listdata.size() != 0) {
							adapter = new BookDetailChapterAdapter(context, listdata, bookid, 0, "", booknameString);
							listView.setAdapter(adapter);
							
							markAdapter = new BookMarkAdapter(context, markdata);
							markListView.setAdapter(markAdapter);
							 
							// Selects the current chapter's row when it is on this page.
							for (int i = 0; i < listdata.size(); i++)
								if (listdata.get(i).CId == curchapterid) listView.setSelection(i);
							BindPage();
							pageBar.setVisibility(View.VISIBLE);
							emptyBar.setVisibility(View.GONE);
					}
					else { 
						emptyBar.setVisibility(View.VISIBLE);
						pageBar.setVisibility(View.GONE);
					} 
					break;
				case MSG_NOCATALOG:
					Toast.makeText(context,context.getString(R.string.book_nocontent), Toast.LENGTH_SHORT).show();
					break;
				case MSG_CATALOGFINISH:				
					break;
				case MSG_CATALOGFIND: 
					break;
				default:
					break;
				}
				// Runs for every message code, so each fetch result closes the loading dialog
				// shown by BindBook.
				dlog.dismiss();
			}
		};	
			
		// Called after the handler is assigned because the worker thread started here posts its
		// result to it.
		BindBook();
						 
	}
	

		/**
		 * Item ids 2 and 3 are the ones onContextItemSelected switches on; changing one requires
		 * changing the other.
		 */
		private View.OnCreateContextMenuListener markListMenuListener = new View.OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View v,
                    android.view.ContextMenu.ContextMenuInfo menuInfo) {
 		        int position = ((android.widget.AdapterView.AdapterContextMenuInfo)menuInfo).position; 
 		        menu.setHeaderTitle(context.getString(R.string.bookmark_setting));
 		        
 		        menu.add(0, 2, 0, context.getString(R.string.bookmark_delete));
 		        menu.add(0, 3, 0, context.getString(R.string.bookmark_clear));  
 		       
            }
		}; 
		
		@Override 
        public boolean onContextItemSelected(MenuItem item) {
	        AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
	        BookMarkEntity mark = markdata.get(info.position);

			DbHelper dbHepler = DbHelper.Instance(context);  
	        
	        switch (item.getItemId()) {

	        case 2:
	        	// Deletes one bookmark by its id, passing 0 as the book id, then drops it from the
	        	// list the bookmark adapter shows.
	        	dbHepler.deleteBookMark(mark.getId(), 0);  
	        	markdata.remove(info.position); 
	        	markAdapter.notifyDataSetChanged();
	    		adapter.notifyDataSetChanged(); 
	        
	        	break;
	        case 3:
	        	// Clears all bookmarks of the book by passing 0 as the bookmark id together with
	        	// the book id.
	        	dbHepler.deleteBookMark(0, bookid);     	 
	        	markdata.clear(); 
	        	markAdapter.notifyDataSetChanged();
	    		adapter.notifyDataSetChanged(); 
	        	break;
	 		}
	        return true;
		} 
	 
	private void BindPage() {
		pageText.setText(Integer.toString(pageIndex) + "/" + Integer.toString(pageCount));
	
	} 

	/**
	 * Empties the shown page at once, then fetches page pageIndex on a new thread; the result
	 * replaces listdata and pageCount and reaches the UI through MSG_FINISH, or MSG_NOCATALOG when
	 * the fetch returns null.
	 */
	private void BindBook() { 
		// listdata is the list the chapter adapter holds, so clearing it and notifying blanks the
		// rows while the next page loads.
		if (listdata != null) {
			listdata.clear();
			adapter.notifyDataSetChanged();
		}
		 
		dlog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
 
		       BookDetailUtils bdu=new BookDetailUtils();
		       AppChapterList dir=bdu.GetChapterList(bookid,pageIndex,pageSize, 0);
		       if(dir!=null)
		   	   {
		    	   listdata = dir.ChapterList;
		    	   pageCount=dir.PageCount;
		   		   handler.sendEmptyMessage(MSG_FINISH);
		   	   } 
		       else
		    	   handler.sendEmptyMessage(MSG_NOCATALOG);
			}
		}).start();
	}
	
	/**
	 * Hides the offline bar, then shows it again if there is no network; when connected it drops
	 * listdata so BindBook has no old list to clear.
	 */
	private void BindOnlineData() {
		offnetbar.setVisibility(View.GONE);
		if (!Tools.IsConnectNet(context)) {
			showNotConnect();
			return;
		}
		else
		{ 
			listdata = null;
		}
	}
	
	private void showNotConnect() {
		offnetbar.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	} 
	private void init() {
		context = this;
		Bundle bundle = getIntent().getExtras();
		// The caller must pass extras; bid and cid fall back to 0 and bookfile and bname to null
		// when absent.
		bookid = bundle.getInt("bid");
		curchapterid = bundle.getInt("cid");
		curindex=curchapterid;
		bookfile = bundle.getString("bookfile");
		booknameString=bundle.getString("bname");

		
		TextView back=(TextView) findViewById(R.id.btnBack);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		 
		TextView bookname=(TextView) findViewById(R.id.txttitle);
		bookname.setText(booknameString);
		
		pageText=(TextView) findViewById(R.id.textpage);
		pageText.setOnClickListener(onJumpClickListener);
		
		TextView jump=(TextView)findViewById(R.id.jump);
		jump.setOnClickListener(onJumpClickListener);
		
		TextView nextpage=(TextView)findViewById(R.id.nextpage);
		nextpage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next and previous stay within 1..pageCount and show a toast at either end
				// instead of fetching.
				if(pageIndex<pageCount)
				{
					pageIndex++;
					BindBook();
				}
				else
				{
					Toast.makeText(context, context.getString(R.string.book_lastpage), Toast.LENGTH_SHORT).show();
				}
			}});
		
		TextView prepage=(TextView) findViewById(R.id.prepage);
		prepage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pageIndex>1)
				{
					pageIndex--;
					BindBook();
				}
				else
				{
					Toast.makeText(context, context.getString(R.string.book_firstpage), Toast.LENGTH_SHORT).show();
				}
			}});
	}
	
	/**
	 * Message codes read by the handler; only MSG_FINISH and MSG_NOCATALOG are sent in this class.
	 */
	private static final int MSG_FINISH=341;
	private static final int MSG_NOCATALOG=342;
	private static final int MSG_CATALOGFINISH=343;
	private static final int MSG_CATALOGFIND=344; 
	
	private  MappedByteBuffer m_mbBuf = null;  
	protected int m_mbBufLen = 0;
	int nowPos = 0;
	
	private OnClickListener onJumpClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			final EditText edit = new EditText(context);
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			edit.setText(Integer.toString(pageIndex));
			new AlertDialog.Builder(context)
					.setTitle("请输入要跳转的页数")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(edit)
					.setPositiveButton("跳转", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int p;
							try {
								p=Integer.parseInt(edit.getText().toString());
							} catch (NumberFormatException e) {
								// empty or out-of-range input: stay on the current page
								return;
							}
							// Out-of-range pages are clamped, e.g. 12 with pageCount 7 becomes 7
							// and 0 becomes 1; since the lower bound is checked last, a pageCount
							// of 0 still yields page 1.
							if(p>pageCount)
								p=pageCount;
							if(p<1)
								p=1;
							pageIndex=p;
							BindBook();
						}
					})
					.setNegativeButton(context.getString(R.string.cancel), null)
					.show();
		}
	};
}
