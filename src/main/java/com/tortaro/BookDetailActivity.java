/*
 * Shows one book's detail. onCreate reads the book id, adds the comment fragment once and starts a
 * thread that fetches the detail. The result comes back through the handler on the main thread,
 * which fills the views or shows an error toast. Clicks do nothing until a detail has arrived.
 */
package com.tortaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortaro.comp.BookDetailUtils;
import com.tortaro.entities.AppBookDetail;
import com.tortaro.entities.ZheStatus;
import com.tortaro.fragment.BookDetailCommentFragment;

/**
 * The book given by extra "bid": name, author, intro and cover from the server, 开始阅读 (the
 * reader at the first chapter), 目录 (the catalogue) and the book's comments below.
 */
public class BookDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Read from extra "bid", which is 0 when the extra is missing; the same id goes to the comment
	 * fragment, the detail request and both screens opened from onClick.
	 */
	private int bid;
	/**
	 * Stays null until the handler receives an AppBookDetail, so a failed load leaves both buttons
	 * inert.
	 */
	private AppBookDetail book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		bid = getIntent().getIntExtra("bid", 0);
		findViewById(R.id.btnRead).setOnClickListener(this);
		findViewById(R.id.btnCatalog).setOnClickListener(this);
		// On recreation the fragment manager restores the comment fragment itself, so adding it
		// again here would put a second copy in the container.
		if (savedInstanceState == null) {
			BookDetailCommentFragment fragment = new BookDetailCommentFragment();
			Bundle args = new Bundle();
			args.putInt("bid", bid);
			fragment.setArguments(args);
			getFragmentManager().beginTransaction().add(R.id.comments, fragment).commit();
		}
		// The fetch runs off the main thread; whatever GetBookDetail returns becomes msg.obj of a
		// what-0 message for the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.obtainMessage(0, BookDetailUtils.GetBookDetail(bid)).sendToTarget();
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The thread can finish after the screen is already closing; its views are then left
			// untouched.
			if (isFinishing())
				return;
			if (msg.obj instanceof AppBookDetail) {
				book = (AppBookDetail) msg.obj;
				((TextView) findViewById(R.id.tvName)).setText(book.Name);
				((TextView) findViewById(R.id.tvAuthor)).setText(getString(R.string.detail_author, book.Author));
				((TextView) findViewById(R.id.tvIntro)).setText(book.Description);
				ImageLoader.getInstance().displayImage(book.Cover, (ImageView) findViewById(R.id.ivCover));
			} else {
				// A ZheStatus shows the server's error text; any other object, null included,
				// shows the generic network error.
				Toast.makeText(BookDetailActivity.this, msg.obj instanceof ZheStatus ? ((ZheStatus) msg.obj)
						.getErrorMessage() : getString(R.string.error_not_network), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// both need the book's name, so they wait for the book
		if (book == null)
			return;
		Intent intent = new Intent();
		intent.putExtra("bid", bid);
		intent.putExtra("cid", 0);
		intent.putExtra("bname", book.Name);
		if (v.getId() == R.id.btnRead) {
			intent.putExtra("cover", book.Cover);
			intent.putExtra("continueread", false);
			intent.setClass(this, Read.class);
		} else {
			intent.setClass(this, BookMarkAndContent.class);
		}
		startActivity(intent);
	}
}
