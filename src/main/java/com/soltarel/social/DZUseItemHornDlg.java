/*
 * A dialog in which the user types a short message and sends it with an item. A counter shows how
 * many of 25 characters are left, and the commit button posts the message with the user's
 * credentials to a remote endpoint. A progress dialog covers the request, and dismissing it also
 * closes this dialog, so the dialog closes after success and failure alike while a toast reports
 * the result. A static flag records whether any instance is showing.
 */
package com.soltarel.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltarel.linker.R;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.facade.CMainApp;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DZUseItemHornDlg extends Dialog implements View.OnClickListener 
{
    private static final String TAG = "DZUseItemHornDlg";
    
    /**
     * Only the counter uses this limit; longer text is still accepted and sent.
     */
    private static final int HORN_MSG_MAX_LENGTH = 25;

    private ProgressDialog mDlgProgress = null;

    private EditText m_etMsg = null;
    private TextView m_tvBufferLen = null;

    private Button m_btnCommit = null;

    /**
     * Static, so it reflects the last show or dismiss of any instance, not necessarily this one.
     */
    private static boolean mShowing = false;

    public DZUseItemHornDlg(Context context) 
    {
        super(context);

        initDialog();
    }

    public DZUseItemHornDlg(Context context, int theme) 
    {
        super(context, theme);

        initDialog();
    }

    protected DZUseItemHornDlg(Context context, boolean cancelable,
            OnCancelListener cancelListener) 
    {
        super(context, cancelable, cancelListener);

        initDialog();
    }

    private void initDialog() 
    {
        setContentView(R.layout.dz_use_item_horn);

        resetLayout();
    }

    private void resetLayout() 
    {
        MyLog.i(TAG, "resetLayout");
        // Created once per dialog and reused on each submit; its dismiss listener is attached in
        // onClick.
        mDlgProgress = new ProgressDialog(getContext());
        mDlgProgress.setMessage(getContext().getString(R.string.msg_loading));

        m_etMsg = (EditText) findViewById(R.id.et_msg);
        m_tvBufferLen = (TextView) findViewById(R.id.tv_buffer_len);
        m_tvBufferLen.setText("" + HORN_MSG_MAX_LENGTH);

        m_etMsg.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) 
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) 
            {

            }

            @Override
            public void afterTextChanged(Editable s) 
            {
                // The counter stops at 0: with 30 characters it shows "0" rather than -5.
                int nLen = s.length();

                if (nLen < HORN_MSG_MAX_LENGTH) 
                {
                    m_tvBufferLen.setText("" + (HORN_MSG_MAX_LENGTH - nLen));
                } 
                else 
                {
                    m_tvBufferLen.setText("0");
                }
            }
        });

        m_btnCommit  = (Button)this.findViewById(R.id.btn_commit);
        m_btnCommit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) 
    {
        if (v.equals(m_btnCommit))
        {
                // Emptiness is checked on the trimmed text, but the msg parameter below is built
                // from the untrimmed field.
                String hornMsg = m_etMsg.getEditableText().toString().trim();
                if(hornMsg.length() <= 0)
                {
                    DZSocialCommon.showToast(R.string.msg_error_empty_content);
                }
                else
                {
                    String userId = CSocial.getInstance().getUserId();
                    String userPass = CSocial.getInstance().getUserPass();
                    
                    String deviceId = CMainApp.getIMEI();
                    String propId = "100003";
                    
                    IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
                    ihr.addFixedParam("email", userId);
                    ihr.addFixedParam("imei", deviceId);
                    ihr.addFixedParam("b", userPass);
                    // vrf is the MD5 of the device id, user id and prop id joined with "+",
                    // matching the imei, email and propid values sent alongside it.
                    ihr.addFixedParam("vrf", CUtility.getMD5(deviceId + "+" + userId + "+" + propId));
                    ihr.addFixedParam("propid", propId);
                    ihr.addFixedParam("gameid", CSocial.GAME_ID);
                    // The one-argument URLEncoder.encode uses the platform default charset.
                    ihr.addFixedParam("msg", URLEncoder.encode(m_etMsg.getEditableText().toString()));
                    
                    // The script path is appended to the configured base with no separator added.
                    String urlApi = CMainApp.getRemoteConfigUrl(1008);
                    urlApi += "props/" + "useProp.php";
                    
                    ihr.requestUrl(urlApi, "", 0, new IHttpService.IHttpRequestEvent() {
                        
                        @Override
                        public void onHttpRequestSucc(String resp) 
                        {
                            try 
                            {
                                JSONObject jsonObj = new JSONObject(resp);
                                
                                String rtnValue = jsonObj.optString("rtn", "");
                                // Only an rtn of "0" counts as success. A missing rtn becomes an
                                // empty string and counts as failure, and so does JSON that fails
                                // to parse.
                                if(rtnValue.equalsIgnoreCase("0"))//成功
                                {
                                    onUsePropSucc();
                                }
                                else
                                {
                                    onUsePropFail();
                                }
                            } 
                            catch (JSONException e) 
                            {
                                e.printStackTrace();
                                onUsePropFail();
                            }
                            
                            // Dismissing the progress dialog fires the listener attached below,
                            // which closes this dialog as well.
                            if (mDlgProgress != null) 
                            {
                                mDlgProgress.dismiss();
                            }
                        }
                        
                        @Override
                        public void onHttpRequestFail(int errorCode) 
                        {
                            if (mDlgProgress != null) 
                            {
                                mDlgProgress.dismiss();
                            }
                            onUsePropFail();
                        }
                    });
                    
                    if (mDlgProgress != null) 
                    {
                        mDlgProgress.show();
                        // The listener is attached after the request is issued. Every dismissal of
                        // the progress dialog, including the one in dismiss(), then closes this
                        // dialog.
                        mDlgProgress.setOnDismissListener(new OnDismissListener() {
                            
                            @Override
                            public void onDismiss(DialogInterface dialog) 
                            {
                                dismiss();
                            }
                        });
                    }
                }
        }
    }
    
    private void onUsePropSucc()
    {
        DZSocialCommon.showToast(R.string.msg_use_horn_succ);
        dismiss();
    }
    
    private void onUsePropFail()
    {
         DZSocialCommon.showToast(R.string.msg_use_horn_fail);
    }
    
    static public boolean isDialogShowing() 
    {
        return mShowing;
     }

    @Override
    public void dismiss() 
    {
        // Also clears the static flag and closes the progress dialog, so it is not left on screen
        // once this dialog is gone.
        super.dismiss();

        mShowing = false;
        if (mDlgProgress != null) 
        {
            mDlgProgress.dismiss();
        }
    }

    
    @Override
    public void show() 
    {
        // The flag is set before super.show, so isDialogShowing is already true while the dialog
        // is being shown.
        mShowing = true;
        super.show();
    }
    
}
