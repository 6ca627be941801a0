/*
 * Collects an 11-character phone number and submits it on a worker thread, either as a login or as
 * a mobile binding, depending on the "isLogin" argument. initViews reads the arguments, computes
 * mCode and pre-fills the field from the device's line number. The button runs next(), which
 * validates the input and calls uploadData(). The worker posts its result as message 1 to handler,
 * which on status 200 passes the phone to the hosting LoginActivity.
 */
package com.tortaro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortaro.LoginActivity;
import com.tortaro.R;
import com.tortaro.comp.UserUtils;
import com.tortaro.entities.ZheStatus;
import com.tortaro.local.UserLocal;
import com.tortaro.utils.CFun;

import org.jsoup.helper.StringUtil;

public class InputPhoneFragment extends StatefulFragment {
    private EditText etPhone;
    private boolean isLogin;
    private String mCode, phone;

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments Bundle; if the "isLogin" key is missing,
        // the fragment defaults to login mode.
        isLogin = bundle.getBoolean("isLogin", true);
        mCode = CFun.getUUID(getActivity());
        Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        etPhone = (EditText) rootView.findViewById(R.id.etPhone);
        //获取本机手机号码
        TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // This local shadows the phone field, so the prefill only sets the text; next() later
        // reads the field's text again. The blank check skips a null or empty line number.
        String phone  = telephonyManager.getLine1Number();
        if (!StringUtil.isBlank(phone)) {
            // Strip any prefix before the first "1" (e.g. a country code)
            int firstOneIndex = phone.indexOf("1");
            // Only a "1" after position 0 trims the number, e.g. "+8613800000000" has its first
            // "1" at index 3 and becomes "13800000000". If there is no "1" (index -1) or it is at
            // index 0, the text is left unchanged.
            if (firstOneIndex > 0) {
                phone = phone.substring(firstOneIndex);
            }
            etPhone.setText(phone);
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_input_phone;
    }

    private void next() {
        // The trimmed value is stored in the field because the worker thread and handler both read
        // it later.
        phone = etPhone.getText().toString().trim();
        if (StringUtil.isBlank(phone)) {
            Toast.makeText(getActivity(), getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(getActivity(), getString(R.string.check_phone), Toast.LENGTH_SHORT).show();
        } else {
            uploadData();
        }
    }

    private void uploadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object object = null;
                // Both branches read the stored user's id on the worker thread and send mCode with
                // the request.
                if (isLogin) {
                    object = UserUtils.login(phone, mCode, UserLocal.getInstance().getUser().getId());
                } else {
                    object = UserUtils.BindMobile(phone, UserLocal.getInstance().getUser().getId(), mCode, "");
                }
                // The result may be null, a ZheStatus or another object; the handler reports
                // anything other than a ZheStatus as an unknown error.
                handler.sendMessage(handler.obtainMessage(1, object));
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) return;
            if (msg.what == 1) {
                if (msg.obj == null) {
                    showToast(R.string.error_unknown);
                } else {
                    if (msg.obj instanceof ZheStatus) {
                        ZheStatus status = (ZheStatus) msg.obj;
                        // Only status 200 counts as success; any other status shows the server's
                        // message.
                        if (status.getErrStatus() != 200) {
                            showToast(status.getErrorMessage());
                        } else {
                            ((LoginActivity) getActivity()).goToLogin(phone);
                        }
                    } else {
                        showToast(R.string.error_unknown);
                    }
                }
            }
        }
    };

    @Override
    public void onDetach() {
        // Drops results still queued, so they are not handled after the fragment leaves its
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }
}
