/*
 * Lets the user confirm a phone number with an SMS code, either to log in or to bind the number to
 * the current account, depending on the isLogin argument. A 30-second countdown runs as a chain of
 * HANDLER_TIME messages and turns into a resend link when it runs out. Submitting, resending and
 * an SMS caught by the content observer all lead to background requests, whose results return
 * through the handler to parseZheStatus. On success the user is stored through UserLocal and the
 * activity finishes with result 102.
 */
package com.tortaro.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortaro.R;
import com.tortaro.SmsContent;
import com.tortaro.comp.UserUtils;
import com.tortaro.entities.AppUserInfo;
import com.tortaro.entities.User;
import com.tortaro.entities.ZheStatus;
import com.tortaro.local.UserLocal;
import com.tortaro.utils.CFun;

import org.jsoup.helper.StringUtil;

public class InputCaptchaFragment extends StatefulFragment {
    
    private EditText etCaptcha;
    
    private TextView tvReceiveSmsTime;
    
    private String phone;
    
    /**
     * Counts down to 0 before the resend link appears, and is reset to 30 after each successful
     * resend.
     */
    private int remainingSeconds = 30;// 秒
    
    /**
     * Gates the tick chain. It is cleared while a code is being checked, so the time on screen
     * freezes.
     */
    private boolean isCountingDown = true;
    
    private int uId = 0;
    
    private User user;
    
    private SmsContent smsContent;
    
    /**
     * Set to 1 when the stored user already has a phone number and to 0 otherwise, and sent with
     * the code in login().
     */
    private int isBind = 0;
    
    /**
     * Comes from CFun.getUUID and is passed as the code argument of all four requests.
     */
    private String mCode;
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            if (isFinishing())
                return;
            
            switch (msg.what) {
            case HANDLER_LOGIN:
                parseZheStatus(msg.obj, false);
                break;
            case HANDLER_SEND_CAPTCHA:
                parseZheStatus(msg.obj, true);
                break;
            case HANDLER_TIME:
                // Clearing isCountingDown stops the countdown; the chain ends at the next tick because
                // nothing is reposted.
                if (isCountingDown) {
                    // Ticks once a second and shows 30 down to 0. The resend text therefore
                    // appears on the tick after 0, about 31 seconds after the start, and no
                    // further tick is posted.
                    if (remainingSeconds >= 0) {
                        tvReceiveSmsTime.setText(Html.fromHtml(getString(R.string.receive_sms_time, remainingSeconds)));
                        tvReceiveSmsTime.setTextColor(getActivity().getResources().getColor(R.color.black9));
                        tvReceiveSmsTime.setClickable(false);
                        remainingSeconds--;
                        handler.sendEmptyMessageDelayed(HANDLER_TIME, 1000);
                    }
                    else {
                        tvReceiveSmsTime.setText(getString(R.string.re_send_captcha));
                        tvReceiveSmsTime.setTextColor(getActivity().getResources().getColor(R.color.red));
                        tvReceiveSmsTime.setClickable(true);
                    }
                    tvReceiveSmsTime.refreshDrawableState();
                }
                break;
            case HANDLER_SMS:
                // A code read from an incoming SMS is put into the field and submitted at once,
                // with the countdown frozen first.
                etCaptcha.setText((String) msg.obj);
                isCountingDown = false;
                login();
                break;
            default:
                break;
            }
        }
    };
    
    private boolean isLogin;
    
    private static final int HANDLER_LOGIN = 1;
    
    private static final int HANDLER_SEND_CAPTCHA = 2;
    
    private static final int HANDLER_TIME = 3;
    
    private static final int HANDLER_SMS = 4;
    
    @Override
    protected void initViews(View view) {
        
        super.initViews(view);
        
        Bundle bundle = getArguments();
        // The arguments must include the phone number. isLogin defaults to true, and false means
        // binding the number to the logged-in account.
        phone = bundle.getString("phone");
        isLogin = bundle.getBoolean("isLogin", true);
        mCode = CFun.getUUID(getActivity());
        Button btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The countdown freezes while the code is checked, and resumeTime restarts it if
                // the check fails.
                isCountingDown = false;
                login();
            }
        });
        etCaptcha = (EditText) view.findViewById(R.id.etCaptcha);
        TextView tvReceiveSmsPhone = (TextView) view.findViewById(R.id.tvReceiveSmsPhone);
        tvReceiveSmsPhone.setText(Html.fromHtml(getString(R.string.send_captcha_to_phone, phone)));
        
        tvReceiveSmsTime = (TextView) view.findViewById(R.id.tvReceiveSmsTime);
        tvReceiveSmsTime.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                sendCaptcha();
            }
        });
        tvReceiveSmsTime.setClickable(false);
        
        // SmsContent is given the handler and HANDLER_SMS, and its messages carry the text that
        // goes into the field. It is unregistered in onDestroy.
        smsContent = new SmsContent(handler, getActivity(), HANDLER_SMS);
        getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
        user = UserLocal.getInstance().getUser();
        uId = user.getId();
        
        if (user.getPhone() == null || user.getPhone().equals("")) {
            isBind = 0;
        }
        else {
            isBind = 1;
        }
        
        // The first tick starts the countdown at 30.
        handler.sendEmptyMessage(HANDLER_TIME);
    }
    
    // 登录-绑定手机
    private void login() {
        
        final String captcha = etCaptcha.getText().toString().trim();
        // A code must be exactly 5 characters after trimming. For example, "1234" or "123456" is
        // refused and the countdown carries on.
        if (StringUtil.isBlank(captcha)) {
            Toast.makeText(getActivity(), getString(R.string.input_captcha), Toast.LENGTH_SHORT).show();
            resumeTime();
            return;
        }
        if (captcha.length() != 5) {
            Toast.makeText(getActivity(), getString(R.string.check_captcha), Toast.LENGTH_SHORT).show();
            resumeTime();
            return;
        }
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                Object obj;
                // Login sends the code together with uId and isBind, while binding sends it with
                // the stored user's id.
                if (isLogin)
                    obj = UserUtils.login(phone, mCode, captcha, uId, isBind);
                else
                    obj = UserUtils.BindMobile(phone, UserLocal.getInstance().getUser().getId(), mCode, captcha);
                handler.sendMessage(handler.obtainMessage(HANDLER_LOGIN, obj));
            }
        }).start();
    }
    
    // 发送验证码
    private void sendCaptcha() {
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                Object obj;
                // The same calls without a code request a new SMS. Binding passes an empty code.
                if (isLogin)
                    obj = UserUtils.login(phone, mCode, uId);
                else
                    obj = UserUtils.BindMobile(phone, UserLocal.getInstance().getUser().getId(), mCode, "");
                handler.sendMessage(handler.obtainMessage(HANDLER_SEND_CAPTCHA, obj));
            }
        }).start();
    }
    
    private void parseZheStatus(Object obj, boolean isCaptcha) {
        
        // A null result means the request produced nothing, so an unknown error is shown and the
        // countdown resumes.
        if (obj == null) {
            showToast(R.string.error_unknown);
            resumeTime();
        }
        else {
            User user;
            if (obj instanceof ZheStatus) {
                ZheStatus zheStatus = (ZheStatus) obj;
                // Status 200 means success. For a resend the countdown restarts from 30, and for a
                // code check the user is saved and the activity closes with result 102.
                if (zheStatus.getErrStatus() == 200) {
                    if (isCaptcha) {
                        isCountingDown = true;
                        remainingSeconds = 30;
                        handler.sendEmptyMessage(HANDLER_TIME);
                    }
                    else {
                        if (isLogin) {
                            // In login mode this response gives only an id, in ObjCode, so the
                            // username is built from that id.
                            user = new User();
                            user.setId(zheStatus.getObjCode());
                            user.setUsername(CFun.makeUserName(zheStatus.getObjCode()));
                        }
                        else
                            user = UserLocal.getInstance().getUser();
                        user.setPhone(phone);
                        UserLocal.getInstance().login(user);
                        getActivity().setResult(102);
                        getActivity().finish();
                    }
                }
                else {
                    showToast(zheStatus.getErrorMessage());
                    resumeTime();
                }
            }
            else {
                // Any other response is treated as a full profile. The username falls back to one
                // made from the id, the nickname and phone are set only when present, and the
                // balance fields are saved through CFun.saveMoney.
                AppUserInfo userInfo = (AppUserInfo) obj;
                if (isLogin) {
                    user = new User();
                    user.setId(userInfo.getuId());
                    if (!TextUtils.isEmpty(userInfo.getuName()))
                        user.setUsername(userInfo.getuName());
                    else
                        user.setUsername(CFun.makeUserName(userInfo.getuId()));
                    if (!TextUtils.isEmpty(userInfo.getniceName()))
                        user.setNickname(userInfo.getniceName());
                    if (!TextUtils.isEmpty(userInfo.getuPhone()))
                        user.setPhone(userInfo.getuPhone());
                    user.setHeadportraitUrl(userInfo.getLogoUrl());
                    CFun.saveMoney(userInfo.getTotalMoney(), userInfo.getTotalGiveMoney(), userInfo.getExpireDate());
                }
                else
                    user = UserLocal.getInstance().getUser();
                // The number the user entered replaces any phone number taken from the profile.
                user.setPhone(phone);
                UserLocal.getInstance().login(user);
                getActivity().setResult(102);
                getActivity().finish();
            }
        }
    }
    
    /**
     * A code that is refused, or that could not be checked, lets the countdown stopped by the
     * submit go on, so the resend link comes back when it runs out.
     */
    private void resumeTime() {
        
        isCountingDown = true;
        // Pending ticks are removed first so that only one chain stays alive and the countdown
        // cannot run at double speed. If the countdown had already ended, remainingSeconds is
        // below 0 and the single tick simply shows the resend link again.
        handler.removeMessages(HANDLER_TIME);
        handler.sendEmptyMessage(HANDLER_TIME);
    }
    
    @Override
    public void onDestroy() {
        
        // Stops pending ticks and results, and unregisters the observer that initViews registered
        // so it no longer posts to this handler.
        handler.removeCallbacksAndMessages(null);
        isCountingDown = false;
        getActivity().getContentResolver().unregisterContentObserver(smsContent);
        super.onDestroy();
    }
    
    @Override
    protected int setContentView() {
        
        return R.layout.fragment_input_captcha;
    }
}
