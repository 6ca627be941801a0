/*
 * Shows a paged list of comments for the book id passed in the "bid" argument, inside a
 * pull-to-refresh list. prepareData hides every view, shows a loading dialog and loads page one.
 * Pulling down reloads page one, and the load-more callback fetches the next page. Each load runs
 * GetComment on a new thread and posts its result, or null after an exception, to the handler. The
 * handler closes the dialog and hands the result to parseData or parseMoreData, which switch
 * between the list, an empty view and an error view the user can tap to retry.
 */
package com.tortaro.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortaro.R;
import com.tortaro.adapter.BookCommentAdapter;
import com.tortaro.comp.BookDetailUtils;
import com.tortaro.utils.CFun;
import com.tortaro.comp.Common;
import com.tortaro.entities.AppComment;
import com.tortaro.entities.ZheStatus;
import com.tortaro.widget.DefaultLoadDialog;
import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;

public class BookDetailCommentFragment extends StatefulFragment {
    /**
     * Message codes tell the handler whether a result replaces the list or extends it.
     */
    private static final int HANDLER_INIT_LIST = 0X01;
    private static final int HANDLER_LOAD_MORE = 0X02;
    private int bId = 0;
    /**
     * Page size sent with each request; a page of exactly this many items is taken to mean more
     * may follow.
     */
    private int pageSize = 10;
    private PullToRefreshListView pullToRefreshListView;
    private BookCommentAdapter adapter;
    private View noDataView;
    private View errorView;
    private Dialog dialog;
    private FrameLayout container;

    @Override
    protected int setContentView() {
        return R.layout.common_refresh_container;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // A missing "bid" argument leaves the id at 0.
        bId = getArguments().getInt("bid", 0);

        pullToRefreshListView = new PullToRefreshListView(getActivity());
        // Further pages are fetched through scroll loading, not pull-up loading.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        ListView listView = pullToRefreshListView.getRefreshableView();
        int padding = applyDimension(10.0f);
        listView.setPadding(padding, 0, padding, 0);
        adapter = new BookCommentAdapter(getActivity());
        listView.setAdapter(adapter);

        noDataView = rootView.findViewById(R.id.no_data);
        noDataView.findViewById(R.id.ivHint).setVisibility(View.GONE);
        TextView tvHint = (TextView) noDataView.findViewById(R.id.tvHint);
        tvHint.setText(getString(R.string.no_comment));
        errorView = rootView.findViewById(R.id.error);
        // Tapping the error view retries page one; dialog is assigned further down, but the
        // listener can only run after initViews has returned.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                dialog.show();
                loadComment(false);
            }
        });

        dialog = new DefaultLoadDialog(getActivity(), R.style.loading_dialog);

        container = (FrameLayout) rootView.findViewById(R.id.container);
        container.addView(pullToRefreshListView);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComment(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComment(true);
            }
        });
    }

    @Override
    protected void prepareData() {
        super.prepareData();
        // All three views start hidden while the dialog shows, and each parseData branch then
        // makes exactly one of them visible.
        container.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        dialog.show();
        loadComment(false);
    }


    /**
     * Fetches one page off the main thread; the finally block always posts a message, so the
     * dialog and refresh indicators are closed even when GetComment throws, in which case obj
     * stays null.
     */
    private void loadComment(final boolean more) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object obj = null;
                try {
                    int page = 1;
                    if (more) {
                        // The next page is one past the page count that Common.GetPageCount
                        // derives from the items already in the adapter and pageSize.
                        page = Common.GetPageCount(adapter.getCount(), pageSize);
                        ++page;
                    }
                    obj = new BookDetailUtils().GetComment(bId, page, pageSize);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (more) {
                        handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, obj));
                    } else {
                        handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST, obj));
                    }
                }
            }
        }).start();
    }


    /**
     * Dismisses the dialog for any incoming message, then routes the result by message code.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case HANDLER_INIT_LIST:
                    parseData(msg.obj);
                    break;
                case HANDLER_LOAD_MORE:
                    parseMoreData(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Maps a first-page result to the screen: null or a null list shows the error view, an empty
     * list shows the no-data view, and a non-empty list replaces the adapter data.
     */
    private void parseData(Object result) {
        if (result == null) {
            noDataView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else if (result instanceof AppComment) {
            AppComment appComment = (AppComment) result;
            if (appComment.commentList == null) {
                noDataView.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            } else if (appComment.commentList.isEmpty()) {
                container.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                adapter.setData(appComment.commentList);
                adapter.notifyDataSetChanged();
                // A full page, for example 10 items with pageSize 10, keeps loading more enabled;
                // 7 items turns it off.
                pullToRefreshListView.setHasMoreData(appComment.commentList.size() == pageSize);
            }
        } else {
            // Any result that is not an AppComment is cast to ZheStatus, so another type would
            // throw ClassCastException; status 101 counts as no data, and any other status shows
            // the error view and its message.
            ZheStatus zheStatus = (ZheStatus) result;
            if (zheStatus.getErrStatus() == 101) {
                container.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                showToast(zheStatus.getErrorMessage());
            }
        }

        // Runs after every branch, so the pull-down indicator always stops and the label shows the
        // current date.
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
    }


    /**
     * Appends the next page; null, a null or empty list, or an error status each stop further
     * loading, and only a full page keeps it on.
     */
    private void parseMoreData(Object result) {
        if (result == null) {
            pullToRefreshListView.setHasMoreData(false);
        } else if (result instanceof AppComment) {
            AppComment appComment = (AppComment) result;
            if (appComment.commentList == null || appComment.commentList.isEmpty()) {
                pullToRefreshListView.setHasMoreData(false);
            } else {
                pullToRefreshListView.setHasMoreData(appComment.commentList.size() == pageSize);
                adapter.append(appComment.commentList);
                adapter.notifyDataSetChanged();
            }
        } else {
            pullToRefreshListView.setHasMoreData(false);
            ZheStatus zheStatus = (ZheStatus) result;
            showToast(zheStatus.getErrorMessage());
        }
        // Ends the pull-up state whatever the result.
        pullToRefreshListView.onPullUpRefreshComplete();
    }

}
