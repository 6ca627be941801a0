/*
 * Builds the account page: a pull-to-refresh scroll view wrapping an inflated layout of menu
 * entries, a head image, a nickname and a coin line. Each onResume reads the stored user through
 * initUserInfo. When that user has a positive id, the page fetches the server profile on a worker
 * thread, and a pull-down repeats the fetch. Worker threads post to handler with one of three
 * message codes: profile results update the views and replace the stored user, create-user results
 * store a new default user and restart the profile flow, and note results update the unread badge
 * here and in MainActivity's footer.
 */
package com.tortaro.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortaro.FeedBackActivity;
import com.tortaro.LoginActivity;
import com.tortaro.MainActivity;
import com.tortaro.MyCommentActivity;
import com.tortaro.MyWelfareActivity;
import com.tortaro.OrderHistoryActivity;
import com.tortaro.PayHistoryActivity;
import com.tortaro.R;
import com.tortaro.RechargeActivity;
import com.tortaro.SignActivity;
import com.tortaro.UserBookPreference;
import com.tortaro.UserInfoActivity;
import com.tortaro.comp.UserUtils;
import com.tortaro.entities.AppNoteTotal;
import com.tortaro.entities.AppUserInfo;
import com.tortaro.entities.User;
import com.tortaro.entities.ZheStatus;
import com.tortaro.local.CommonLocal;
import com.tortaro.local.MainPreferences;
import com.tortaro.local.UserLocal;
import com.tortaro.utils.CFun;
import com.tortaro.widget.LoadDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshScrollView;

public class MyFragment extends StatefulFragment implements View.OnClickListener {
    private TextView tvCoin;
    private TextView tvUsername;
    private Button btnCreateUser;
    private ImageView ivHeadportrait;
    private DisplayImageOptions options;
    /**
     * mCode comes from MainPreferences and is the only value sent by createUser; coinFormat is
     * filled with the total money and the given money.
     */
    private String mCode, coinFormat;

    private Dialog dialog;
    /**
     * Message codes that route each worker result to its branch in handleMessage.
     */
    private static final int HANDLER_INIT_USER = 1;
    private static final int HANDLER_CREATE_USER = 2;
    private static final int HANDLER_GETNOTE = 3;
    /**
     * Snapshot of the stored user, refreshed by initUserInfo and parseCreateUserData; onClick and
     * getUserInfo read its id.
     */
    private User user = null;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private TextView tvNoteMessage;
    /**
     * Written by the note thread just before it posts HANDLER_GETNOTE, and read by SetNoteInfo on
     * the main thread.
     */
    private AppNoteTotal noteTotal = null;
    private TextView userSignBtn;

    @Override
    protected int setContentView() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mCode = MainPreferences.getInstance().getMCode();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // activity_my is inflated without a parent and becomes the content of the refreshable
        // ScrollView. The ScrollView's wrapper is then added to the container of fragment_my.
        View myLayout = inflater.inflate(R.layout.activity_my, null);
        pullToRefreshScrollView = new PullToRefreshScrollView(
                getActivity());
        ScrollView scrollView = pullToRefreshScrollView.getRefreshableView();
        scrollView.addView(myLayout);
        // Pulling down reruns getUserInfo; pulling up does nothing.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> arg0) {
                getUserInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> arg0) {

            }

        });
        // The create-user button belongs to rootView rather than the scroll content, and
        // initUserInfo hides it once a user exists.
        btnCreateUser = (Button) rootView.findViewById(R.id.btnCreateUser);
        btnCreateUser.setOnClickListener(this);
        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.container);
        container.addView(pullToRefreshScrollView);
        tvCoin = (TextView) myLayout.findViewById(R.id.tvCoin);
        coinFormat = getString(R.string.coin);
        tvUsername = (TextView) myLayout.findViewById(R.id.tvUsername);
        ivHeadportrait = (ImageView) myLayout.findViewById(R.id.ivHeadportrait);
        //签到
        myLayout.findViewById(R.id.userSign).setOnClickListener(this);
        //资料设置
        myLayout.findViewById(R.id.userInfo).setOnClickListener(this);
        //充值中心
        myLayout.findViewById(R.id.recharge).setOnClickListener(this);
        //我的订单
        myLayout.findViewById(R.id.myOrder).setOnClickListener(this);
        //支付明细
        myLayout.findViewById(R.id.payHistory).setOnClickListener(this);
        //我的评论
        myLayout.findViewById(R.id.myComment).setOnClickListener(this);
        //意见反馈
        myLayout.findViewById(R.id.feedback).setOnClickListener(this);
        //个人资料
        myLayout.findViewById(R.id.login).setOnClickListener(this);
        //书籍偏好
        myLayout.findViewById(R.id.sex).setOnClickListener(this);
        //我的任务
        myLayout.findViewById(R.id.myTask).setOnClickListener(this);
        tvNoteMessage = (TextView) myLayout.findViewById(R.id.tvNoteMessage);
        // Sex 2 selects the user_img_mm default; any other value uses user_img_gg. The chosen
        // image is shown while loading, for an empty URI and on failure.
        int sex = CommonLocal.getInstance().getSex();
        int defResId = R.drawable.user_img_gg;
        if (sex == 2) defResId = R.drawable.user_img_mm;
        // Half the head image size gives a circle, e.g. a 160px dimension yields an 80px corner
        // radius.
        int cornerRadius = getResources().getDimensionPixelSize(R.dimen.my_headportrait_width_height) / 2;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defResId) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(defResId) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(defResId) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .displayer(new RoundedBitmapDisplayer(cornerRadius))// 是否设置为圆角，弧度为多少
                .build();// 构建完成
    }

    @Override
    public void onResume() {
        // The default head image is reset before initUserInfo, which may then load the stored URL
        // over it.
        int sex = CommonLocal.getInstance().getSex();
        if (sex == 2) {
            ivHeadportrait.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.user_img_mm));
        } else {
            ivHeadportrait.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.user_img_gg));
        }
        // Runs on every resume, so returning from login or profile screens triggers a fresh fetch.
        initUserInfo();
        super.onResume();
    }


    private void initUserInfo() {
        user = UserLocal.getInstance().getUser();
        // No stored user, or an id of zero or below, counts as logged out. Only the two prompt
        // texts change; the create button's visibility is left as it is.
        if (user == null || user.getId() <= 0) {
            //无此用户
            tvUsername.setText("点击登录");
            tvCoin.setText("登录后可享受更多特权");
        } else {
            // The stored head URL is shown at once, and the server fetch may replace it later.
            btnCreateUser.setVisibility(View.GONE);
            pullToRefreshScrollView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(user.getHeadportraitUrl(), ivHeadportrait, options);
            getUserInfo();
        }
    }

    private void getUserInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Only reached after initUserInfo has set a user with a positive id. The result
                // may be null, a ZheStatus for an error, or an AppUserInfo.
                Object appUserInfo = UserUtils.getUserInfo(user.getId());
                handler.sendMessage(handler.obtainMessage(HANDLER_INIT_USER, appUserInfo));
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The book-preference item and btnCreateUser work without login. Every other tap opens
        // login while there is no user with a positive id.
        if (v.getId() != R.id.sex && v.getId() != R.id.btnCreateUser && ( user == null || user.getId() <= 0 )) {
            loginUser();
        } else {
            // Ids not listed here fall through with no action. Both login and userInfo open
            // UserInfoActivity.
            switch (v.getId()) {
                case R.id.login://个人资料
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                    break;
                case R.id.recharge://充值中心
                    startActivity(new Intent(getActivity(), RechargeActivity.class));
                    break;
                case R.id.sex://书籍偏好
                    startActivity(new Intent(getActivity(), UserBookPreference.class));
                    break;
                case R.id.btnCreateUser:
                    createUser();
                    break;
                case R.id.userSign://签到
                    startActivity(new Intent(getActivity(), SignActivity.class));
                    break;
                case R.id.userInfo://资料设置
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                    break;
                case R.id.myOrder://我的订单
                    startActivity(new Intent(getActivity(), OrderHistoryActivity.class));
                    break;
                case R.id.payHistory://支付明细
                    startActivity(new Intent(getActivity(), PayHistoryActivity.class));
                    break;
                case R.id.myComment://我的评论
                    startActivity(new Intent(getActivity(), MyCommentActivity.class));
                    break;
                case R.id.feedback://意见反馈
                    startActivity(new Intent(getActivity(), FeedBackActivity.class));
                    break;
                case R.id.myTask:
                    startActivity(new Intent(getActivity(), MyWelfareActivity.class));
                    break;
            }
        }
    }

    private void loginUser() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    private void createUser() {
        // One LoadDialog is created lazily and reused across taps; parseCreateUserData dismisses
        // it.
        if (dialog == null) {
            dialog = new LoadDialog(getActivity(), R.style.dialog);
        }
        dialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A null status reaches parseCreateUserData, which reports it as a network error.
                ZheStatus status = UserUtils.createUser(mCode);
                handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_USER, status));
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once finishing, the loading dialog is dismissed so it is not left showing, and the
            // result is dropped.
            if (isFinishing()) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            switch (msg.what) {
                case HANDLER_INIT_USER:
                    // Completing the refresh before checking the result ends the pull indicator on
                    // failed fetches too.
                    pullToRefreshScrollView.onPullDownRefreshComplete();
                    pullToRefreshScrollView.setLastUpdatedLabel(CFun.getCurrentDate());
                    // A null or ZheStatus result counts as failure and leaves the views and the
                    // stored user unchanged.
                    if (msg.obj == null || msg.obj instanceof ZheStatus) {
                        return;
                    }
                    AppUserInfo appUserInfo = (AppUserInfo) msg.obj;
                    // A uId of 0 only resets the prompt texts. The code below still runs and
                    // stores a user with id 0, so the next initUserInfo treats the page as logged
                    // out.
                    if (appUserInfo.getuId() == 0) {
                        //默认状态
                        tvUsername.setText("点击登录");
                        tvCoin.setText("登录后可享受更多特权");
                    } else {
                        String username = appUserInfo.getniceName();
                        // The nickname is written to UserLocal only when it differs from the
                        // cached user's nickname.
                        if (!username.equals(user.getNickname())) {
                            UserLocal.getInstance().setNickname(username);
                        }
                        String url = appUserInfo.getLogoUrl();
                        UserLocal.getInstance().setHeadportraitUrl(url);
                        ImageLoader.getInstance().displayImage(url, ivHeadportrait, options);
                        tvUsername.setText(username);
                        //显示书币余额
                        String expireDate = appUserInfo.getExpireDate();
                        // An empty expire date shows both coin amounts; otherwise the
                        // usercenterbaonian text shows the expire date in place of the balances.
                        if (expireDate.equals("")) {
                            tvCoin.setText(String.format(coinFormat, appUserInfo.getTotalMoney(), appUserInfo.getTotalGiveMoney()));
                        } else {
                            tvCoin.setText(String.format(getString(R.string.usercenterbaonian), expireDate));
                        }
                        // 获取消息
                        GetNoteInfo();
                    }
                    // Runs for every AppUserInfo, including uId 0, so the saved balances always
                    // follow the latest response.
                    CFun.saveMoney(appUserInfo.getTotalMoney(), appUserInfo.getTotalGiveMoney(), appUserInfo.getExpireDate());
                    // This local shadows the user field. The stored user is replaced by one built
                    // from the server profile, while the field keeps the old object until the next
                    // initUserInfo.
                    User user = new User();
                    user.setId(appUserInfo.getuId());
                    user.setUsername(appUserInfo.getuName());
                    user.setNickname(appUserInfo.getniceName());
                    user.setHeadportraitUrl(appUserInfo.getLogoUrl());
                    user.setPhone(appUserInfo.getuPhone());
                    user.setuFrom(appUserInfo.getuFrom());
                    UserLocal.getInstance().login(user);
                    break;
                case HANDLER_CREATE_USER:
                    // msg.obj may be null; parseCreateUserData handles that case.
                    parseCreateUserData((ZheStatus) msg.obj);
                    break;
                case HANDLER_GETNOTE:
                    SetNoteInfo();
                    break;
            }
        }
    };

    private void parseCreateUserData(ZheStatus status) {
        // The dialog is never null here because createUser creates it before starting the thread
        // that posts this message.
        dialog.dismiss();
        if (status == null) {
            showToast(R.string.error_not_network);
            return;
        }
        if (status.getErrStatus() != 200) {
            showToast(status.getErrorMessage());
        } else {
            user = new User();
            // The server's objCode becomes the new user's id, and CFun.makeUserName derives a
            // default username from it.
            user.setId(status.getObjCode());
            // 添加一个默认的用户
            user.setUsername(CFun.makeUserName(status.getObjCode()));
            UserLocal.getInstance().login(user);
            // With a positive id stored, initUserInfo hides the create button, shows the page and
            // starts the profile fetch.
            initUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Pending profile, create and note results are dropped so none are handled after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void GetNoteInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The id is read from UserLocal, not from the user field, so it reflects the user
                // just stored by handleMessage.
                int uid = UserLocal.getInstance().getUser().getId();
                if (uid > 0) {
                    Object object = UserUtils.GetNoteInfo(uid);
                    // Only an AppNoteTotal is posted, so any other result leaves the badge as it
                    // was.
                    if (object instanceof AppNoteTotal) {
                        noteTotal = (AppNoteTotal) object;
                        handler.sendMessage(handler.obtainMessage(HANDLER_GETNOTE));
                    }
                }
            }
        }).start();
    }

    private void SetNoteInfo() {
        // A positive count shows the badge with the number, e.g. 5 shows "5". Zero or a negative
        // count sets "0" and hides it.
        if (noteTotal.getCmd() > 0) {
            tvNoteMessage.setText(String.valueOf(noteTotal.getCmd()));
            tvNoteMessage.setVisibility(View.VISIBLE);
        } else {
            tvNoteMessage.setText("0");
            tvNoteMessage.setVisibility(View.GONE);
        }
        ( (MainActivity) getActivity() ).SetFootShowMessage(noteTotal.getCmd());
    }
}
