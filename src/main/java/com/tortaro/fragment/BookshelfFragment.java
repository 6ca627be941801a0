/*
 * Shows the user's saved books as a pull-to-refresh grid that ends in an add tile, with a flipping
 * strip of promoted titles above it and a multi-select delete mode. Database and network work runs
 * on plain threads, which post their results to the main-thread handler under the HANDLER_
 * constants, and the handler refills the grid from the database. The grid is filled only after it
 * has been posted to, which sets isInit. On first use the code seeds the shelf with recommended
 * books, and the first-run hint goes through the adapter's listener callback. A long press enters
 * edit mode, and isEditor leaves it.
 */
package com.tortaro.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortaro.BookDetailActivity;
import com.tortaro.MApplication;
import com.tortaro.MainActivity;
import com.tortaro.R;
import com.tortaro.Read;
import com.tortaro.adapter.BookshelfAdapter;
import com.tortaro.comp.AdUtils;
import com.tortaro.comp.BookUpdateUtil;
import com.tortaro.comp.BookUtils;
import com.tortaro.entities.AdInfo;
import com.tortaro.entities.AppBookUpdateInfo;
import com.tortaro.entities.HotImgFav;
import com.tortaro.entities.ShelfEntity;
import com.tortaro.local.CatalogLocal;
import com.tortaro.local.CommonLocal;
import com.tortaro.readhelper.DbHelper;
import com.tortaro.utils.CFun;
import com.tortaro.widget.CommonDialog;
import com.tortaro.widget.HintDialog;
import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookshelfFragment extends StatefulFragment implements View.OnClickListener,
        BookshelfAdapter.DeletedListener, BookshelfAdapter.ImageLoaderListener {
    
    /**
     * Every background result arrives here on the main thread. The worker threads keep running
     * after the screen closes, so the isFinishing check drops any message that arrives once the
     * fragment is going away.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            if (isFinishing())
                return;
            
            switch (msg.what) {
            // Seeding has finished, so the grid is redrawn with the seeded books and they are
            // checked for new chapters.
            case HANDLER_LOAD_BOOK:
                initBookshelf();
                loadUpdateinfo();
                break;
            case HANDLER_LOAD_TEXT:
                parseText((List<AdInfo>) msg.obj);
                break;
            // The pull gesture is closed whether or not anything changed. msg.obj is the Boolean
            // from loadUpdateinfo, which is true only when update rows were written, so the grid
            // is rebuilt only in that case.
            case HANDLER_RELOAD:
                pullToRefreshGridView.onPullDownRefreshComplete();
                pullToRefreshGridView.setLastUpdatedLabel(CFun.getCurrentDate());
                
                Boolean isNew = Boolean.parseBoolean(msg.obj.toString());
                if (isNew) {
                    initBookshelf();
                }
                break;
            }
        }
    };
    private static final int HANDLER_LOAD_BOOK = 1;
    private static final int HANDLER_LOAD_TEXT = 2;
    private static final int HANDLER_RELOAD = 3;
    private PullToRefreshGridView pullToRefreshGridView;
    private BookshelfAdapter adapter;
    private View delView;
    private View topLayout;
    private Button btnDelete;
    private CommonDialog dialogBox;
    private ViewFlipper viewfli;
    /**
     * isGetCommend means the shelf still needs its one-time recommended books, and isFirst means
     * the first-run hint has not been shown yet. Both start from CommonLocal, and CommonLocal is
     * updated whenever either flag is cleared.
     */
    private boolean isGetCommend, isFirst;
    private DbHelper dbhelper;
    /**
     * Until this is set, initBookshelf can start seeding but leaves the adapter untouched.
     */
    private boolean isInit;
    private Date beforeRefreshDate;
    
    @Override
    protected void initViews(View view) {
        
        super.initViews(view);
        
        dbhelper = DbHelper.Instance(getActivity());
        isGetCommend = CommonLocal.getInstance().isGetComment();
        isFirst = CommonLocal.getInstance().isFirstBookshelf();
        
        pullToRefreshGridView = new PullToRefreshGridView(getActivity());
        pullToRefreshGridView.setPullRefreshEnabled(true);
        pullToRefreshGridView.setPullLoadEnabled(false);
        pullToRefreshGridView.setScrollLoadEnabled(false);
        GridView grid = pullToRefreshGridView.getRefreshableView();
        
        adapter = new BookshelfAdapter(getActivity());
        adapter.setDeletedListener(this);
        grid.setAdapter(adapter);
        
        // Converts 12dp to pixels for the side padding. For example, a screen with density 2.0
        // gets 24px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        grid.setPadding(padding, 0, padding, 0);
        grid.setOnTouchListener(new View.OnTouchListener() {
            
            // Returning false leaves the event to the grid, so scrolling and clicks still work.
            // The touch only closes the activity's top menu.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                ((MainActivity) getActivity()).hideTopMore();
                return false;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                ShelfEntity book = (ShelfEntity) adapter.getItem(position);
                if (book.getBookid() == 0) {// + button
                    ((MainActivity) getActivity()).showBookStore();
                    return;
                }
                // A book with a saved chapter opens the reader at that chapter, passing along its
                // cover, author, name, newest chapter id and status. A book without one opens its
                // detail page.
                Intent i = new Intent();
                i.putExtra("bid", book.getBookid());
                if (book.getChapterid() > 0) {
                    i.putExtra("cid", book.getChapterid());
                    i.putExtra("cover", book.getImageurl());
                    i.putExtra("author", book.getAuthor());
                    i.putExtra("bname", book.getBookname());
                    i.putExtra("bintroduce", "");
                    i.putExtra("lastChapterId", book.getNewChapterId());
                    i.putExtra("continueread", true);
                    i.putExtra("bookStatus", book.getBookStatus());
                    i.setClass(getActivity(), Read.class);
                } else {
                    i.setClass(getActivity(), BookDetailActivity.class);
                }
                startActivity(i);
            }
        });
        
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                
                // 点击的是最后一项
                if (((ShelfEntity) adapter.getItem(position)).getId() == 0) {
                    return false;
                }
                
                // A long press only enters edit mode, with the pressed book preselected. While
                // edit mode is already on, the press is not consumed.
                if (!adapter.isMul()) {
                    setModifyStatus(position);
                    return true;
                }
                else {
                    return false;
                }
            }
        });
        
        // Runs on a later main-loop pass after the grid has been queued. isInit opens the gate in
        // initBookshelf, so this first fill is the one that actually reaches the adapter.
        grid.post(new Runnable() {
            @Override
            public void run() {
                isInit = true;
                initBookshelf();
            }
        });
        
        delView = view.findViewById(R.id.delLayout);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        viewfli = (ViewFlipper) view.findViewById(R.id.viewfli);
        topLayout = view.findViewById(R.id.topLayout);
        
        // A pull-down only rechecks updates. HANDLER_RELOAD redraws the shelf when that check
        // finds changes. Pull-up loading is disabled above, so its callback stays empty.
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                
                beforeRefreshDate = new Date();
                loadUpdateinfo();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            
            }
        });
        
        ((FrameLayout) view.findViewById(R.id.container)).addView(pullToRefreshGridView);
    }
    
    @Override
    public void onResume() {
        
        super.onResume();
        
        // A set MApplication.isBookshelfChange means the shelf changed while the user was away.
        // The reload waits until this fragment is visible and its views and data are ready, then
        // clears the flag so the same change is not reloaded on the next resume.
        if (MApplication.isBookshelfChange && !isHidden() && isInitViews() && isPreparedData()) {
            MApplication.isBookshelfChange = false;
            initBookshelf();
        }
    }
    
    @Override
    protected int setContentView() {
        
        return R.layout.fragment_bookfav;
    }
    
    @Override
    protected void prepareData() {
        
        super.prepareData();
        
        // Cleared here because the full load below already reflects any pending change.
        MApplication.isBookshelfChange = false;
        if (isFinishing())
            return;
        
        // On first run the update check is skipped, and the adapter is given this fragment as its
        // listener.
        if (isFirst) {
            adapter.isFirst(this);
        }
        else {
            loadUpdateinfo();
        }
        
        initBookshelf();
        loadText();
    }
    
    public void initBookshelf() {
        
        if (isFinishing())
            return;
        
        // Seeding starts before the isInit gate, so it can begin before the grid is ready. When it
        // finishes it comes back into this method through HANDLER_LOAD_BOOK.
        if (isGetCommend) {
            loadBookData();
        }
        
        if (!isInit)
            return;
        
        List<ShelfEntity> bookfavs = dbhelper.getShelfListFav();
        // A blank entry is added after the stored books as the add tile. The click and long-press
        // handlers recognise it by its zero id.
        bookfavs.add(new ShelfEntity());
        adapter.setData(bookfavs);
    }
    
    private void loadBookData() {
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                
                // If the fetch returns null or an empty list, isGetCommend stays set, so the next
                // initBookshelf call tries again.
                List<HotImgFav> listHotImgFav = BookUtils.getHotImgFav(CommonLocal.getInstance().getSex());
                if (listHotImgFav == null || listHotImgFav.isEmpty())
                    return;
                
                // Cleared before the inserts, in memory and in CommonLocal, so later initBookshelf
                // calls stop starting new seeding threads.
                isGetCommend = false;
                CommonLocal.getInstance().setGetComment(false);
                for (HotImgFav f : listHotImgFav) {
                    dbhelper.setBookShelf(f.getBId(), f.getAuthor(), f.getName(), f.getFirstChapterId(), 0, "", f.getCover(), 0.1f, new Date(),
                            true);
                }
                handler.sendEmptyMessage(HANDLER_LOAD_BOOK);
            }
        }).start();
    }
    
    private void loadText() {
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                List<AdInfo> adInfos = AdUtils.GetIndexAdInfo(1, 20);
                // The list is handed to parseText through the handler because the flipper's views
                // may only be changed on the main thread.
                handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_TEXT, adInfos));
            }
        }).start();
    }
    
    private void parseText(List<AdInfo> list) {
        
        // With no titles, topLayout is left as it was.
        if (list.isEmpty())
            return;
        topLayout.setVisibility(View.VISIBLE);
        if (viewfli.getChildCount() > 0) {
            viewfli.removeAllViews();
        }
        viewfli.removeAllViews();
        // Each title becomes a flipper child tagged with its ClassId. The default branch of
        // onClick opens that tag as a book id.
        for (AdInfo info : list) {
            TextView view = new TextView(getActivity());
            view.setText(info.className);
            view.setTextSize(15);
            view.setTextColor(getActivity().getResources().getColor(R.color.black6));
            view.setTag(info.ClassId);
            view.setOnClickListener(this);
            viewfli.addView(view);
        }
        viewfli.setInAnimation(getActivity(), R.anim.push_up_in);
        viewfli.setOutAnimation(getActivity(), R.anim.push_up_out);
        viewfli.startFlipping();
    }
    
    /**
     * Returns true when it has just left edit mode, and false when edit mode was not on.
     */
    public boolean isEditor() {
        
        if (adapter.isMul()) {
            adapter.setMul(false);
            adapter.notifyDataSetChanged();
            delView.setVisibility(View.GONE);
            ((MainActivity) getActivity()).toEditorModel(false);
            // Undoes setModifyStatus. Pull refresh comes back, and the title strip reappears only
            // if parseText put children into the flipper.
            pullToRefreshGridView.setPullRefreshEnabled(true);
            if (viewfli.getChildCount() > 0) {
                topLayout.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.btnDelete:
            // With nothing selected, a warning is shown and edit mode stays on.
            if (adapter.getDeleteArray().size() == 0) {
                showToast("请选择书籍");
                return;
            }
            // The confirm dialog is built once and reused. Its listener reads the adapter's
            // selection at click time, so it still works for later deletions.
            if (dialogBox == null) {
                View.OnClickListener onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        
                        switch (view.getId()) {
                        case R.id.btn_ok:
                            // deleteArray maps grid position to book id. All entities are gathered
                            // by position first and removed from the adapter in one call after the
                            // loop, so no position is read from a list that has already shrunk.
                            // For example, with positions 0 and 2 selected, both entities are
                            // fetched before either one leaves the list.
                            List<ShelfEntity> delShelfs = new ArrayList<ShelfEntity>();
                            SparseIntArray deleteArray = adapter.getDeleteArray();
                            int length = deleteArray.size();
                            for (int i = 0; i < length; i++) {
                                int id = deleteArray.valueAt(i);
                                int pos = deleteArray.keyAt(i);
                                delShelfs.add((ShelfEntity) adapter.getItem(pos));
                                // Each book's shelf row and its local catalog entry are removed by
                                // book id.
                                dbhelper.deleteShelf(id);
                                // 删除本地目录
                                CatalogLocal.getInstance().remove(id);
                            }
                            adapter.removeMul(delShelfs);
                            // Leaves edit mode, and that also redraws the grid.
                            isEditor();
                            dialogBox.dismiss();
                            break;
                        default:
                            dialogBox.dismiss();
                            break;
                        }
                    }
                };
                dialogBox = new CommonDialog(getActivity(), onClick);
                dialogBox.setMessages(R.string.msg_delete_collect);
            }
            dialogBox.show();
            break;
        case R.id.btnCancel:
            isEditor();
            break;
        default:
            // Any other click comes from a title in the flipper, and its Integer tag is the id to
            // open.
            int cateid = (Integer) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("bid", cateid);
            intent.setClass(getActivity(), BookDetailActivity.class);
            startActivity(intent);
            break;
        }
    }
    
    private void loadUpdateinfo() {
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                
                // Gets from the database the string of shelf books that need checking, sends it to
                // BookUpdateUtil, and stores each returned status and last chapter id. The posted
                // Boolean is true only if at least one update came back.
                boolean noData = true;
                String sUpdate = dbhelper.getBookShelfNeedUpdate();
                if (!TextUtils.isEmpty(sUpdate)) {
                    List<AppBookUpdateInfo> bookUpdateInfo = BookUpdateUtil.GetBookList(sUpdate);
                    if (bookUpdateInfo != null && !bookUpdateInfo.isEmpty()) {
                        int size = bookUpdateInfo.size();
                        for (int i = 0; i < size; i++) {
                            dbhelper.updateBookShelfNeedUpdate(bookUpdateInfo.get(i).getbId(), bookUpdateInfo.get(i).getStatusOver(),
                                    bookUpdateInfo.get(i).getLastChapterId());
                        }
                        noData = false;
                    }
                }
                // HANDLER_RELOAD is posted even when nothing changed, because the pending pull
                // refresh still has to be closed.
                handler.sendMessage(handler.obtainMessage(HANDLER_RELOAD, !noData));
            }
        }).start();
    }
    
    @Override
    public void onDetach() {
        
        // Drops queued results so the handler stops touching this fragment's views once it is
        // detached.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }
    
    @Override
    public void update(int sum) {
        
        // Puts the selected count into the delete button. For example, 3 selected books fill the
        // R.string.delete pattern with "3".
        btnDelete.setText(String.format(getString(R.string.delete), String.valueOf(sum)));
    }
    
    @Override
    public void show() {
        if (isFinishing()) {
            return;
        }
        // The hint is shown only while MainActivity reports no menu showing. Clearing isFirst in
        // memory and in CommonLocal keeps it from appearing again.
        if (!((MainActivity) getActivity()).isMenuShowing()) {
            isFirst = false;
            CommonLocal.getInstance().setFirstBookshelf(false);
            new HintDialog(getActivity()).show();
        }
        ((MainActivity) getActivity()).initStore();
        
        // Starts the book caching service by its action, restricted to this app's package.
        Intent intent = new Intent("com.tortaro.service.action.CACHEBOOK_SERVICE");
        intent.setPackage(getActivity().getPackageName());
        getActivity().startService(intent);
    }
    
    public void setModifyStatus(int pos) {
        // Pull refresh is turned off during selection so that a drag cannot reload the list
        // underneath the selection.
        pullToRefreshGridView.setPullRefreshEnabled(false);
        adapter.setMul(true, pos);
        // The count shown right away comes from the adapter's selection, which now includes the
        // pressed book.
        btnDelete.setText(String.format(getString(R.string.delete), String.valueOf(adapter.getDeleteArray().size())));
        adapter.notifyDataSetChanged();
        topLayout.setVisibility(View.GONE);
        delView.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).toEditorModel(true);
    }
    
    // 刷新书架
    public void refreshBookShelf() {
        
        // Works the same way as a pull-down: it checks for updates and reloads the grid only if
        // any came back.
        beforeRefreshDate = new Date();
        loadUpdateinfo();
    }
    
}
