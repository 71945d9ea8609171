/*
 * Keeps the setup screen's database-version and auto-update labels in step with the local and
 * remote data versions, and runs the user's update, auto-update and error-report actions. Network
 * work runs on short background threads that write currentDataVersion and newestDataVersion and
 * then post a message. handleMessage runs on the thread whose Looper built this handler; there it
 * reads those fields, sets hasUpdation and updates SetupActivity's static views. Construction
 * starts a version check, fills the labels at once and may start an automatic update, so those
 * views must already exist.
 */
package com.selvatro.locationshow.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.download.Tools;
import com.selvatro.locationshow.entity.UpdateErrorInfo;
import com.selvatro.locationshow.service.UpdateErrorService;
import com.selvatro.locationshow.ui.ChooseActivity;
import com.selvatro.locationshow.ui.SetupActivity;
import com.selvatro.locationshow.utils.LocalUtil;
import com.selvatro.locationshow.utils.MyConstants;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;
import com.selvatro.locationshow.utils.NumberInfo;
import com.selvatro.locationshow.utils.OnlineUtil;
import com.nono.IUpdateListener;
import com.nono.TheConnect;

import java.util.ArrayList;
import java.util.List;

public class RefreshHandler extends Handler {

    private Context mcontext;

    private static final int CHECKDATAEND = 0;

    private static final int UPDATEDATAEND = 1;

    private static final int CHECKUPDATEEND = 2;

    private static final int AUTOUPDATEDB = 3;

    private static final int UPDATEERROREND = 4;

    private Dialog dialog;

    private ProgressDialog progressDialog;

    /**
     * Starts from the bundled version constant and is replaced by LocalUtil's value each time a
     * check thread runs; it feeds the CHECKDATAEND comparison and the update dialog text.
     */
    private String currentDataVersion = MyConstants.CURRENT_VER;

    /**
     * Null until a check returns a value; CHECKDATAEND treats null as a failed check and shows
     * only the local version.
     */
    private String newestDataVersion = null;

    /**
     * True only after a check found a newest version that differs from the current one; a
     * successful update clears it, and checkdatabase uses it to decide whether to offer the update
     * dialog.
     */
    private boolean hasUpdation = false;

    private AlertDialog autoUpdateDialog;

    /**
     * newestDataVersion is still null at this point, so initUpdateInfos shows the fetching text
     * and starts a second check. Whichever CHECKDATAEND arrives last sets the final label.
     */
    public RefreshHandler(Context context) {
        this.mcontext = context;
        doCheckDataUpdated();
        initUpdateInfos();
        autoUpdateDB();

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case CHECKUPDATEEND:
                break;

            case UPDATEDATAEND:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // msg.obj carries the Boolean result from the update thread in
                // showDataUpdateDialog, and it is unboxed here, so every message of this kind must
                // hold a non-null Boolean.
                Boolean isSucceed = (Boolean) msg.obj;
                if (isSucceed) {
                    hasUpdation = false;
                    MyUtils.showMsg(mcontext, "数据已更新到最新版本");
                    initUpdateInfos();
                } else {
                    MyUtils.showMsg(mcontext, "更新失败");
                }

                break;

            case CHECKDATAEND:
                // Example: current "3" with newest "4" sets hasUpdation and shows the update
                // prompt, and newest "3" shows "(已最新)". A null newest keeps hasUpdation false.
                if (newestDataVersion != null && !newestDataVersion.equals(currentDataVersion)) {
                    hasUpdation = true;
                } else {
                    hasUpdation = false;
                }
                if (hasUpdation) {
                    SetupActivity.database_ver.setText("有更新，点击即可自动更新");
                } else if (newestDataVersion == null) {
                    // The check failed: only the local version is known.
                    SetupActivity.database_ver.setText("数据库:v" + currentDataVersion);
                } else {
                    SetupActivity.database_ver.setText("数据库:v" + newestDataVersion + "(已最新)");
                }

                break;

            case AUTOUPDATEDB:
                // Runs after an automatic update finishes, whatever its result, to re-read the
                // local version and refresh both labels.
                initUpdateInfos();
                break;

            case UPDATEERROREND:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                MyUtils.showMsg(mcontext, "处理完成，感谢您的反馈");
                break;
            default:
                break;
        }
    }

    /**
     * Removing pending messages of the same kind first leaves at most one queued message per what;
     * the check thread passes a zero delay, so the message is handled as soon as the handler's
     * thread is free.
     */
    public void resendDelayed(int what, long delayMillis) {
        // 先移除掉已有的消息
        removeMessages(what);

        // 然后发送一条空消息至消息队列
        sendMessageDelayed(obtainMessage(what), delayMillis);
    }

    /**
     * 初始化界面显示信息
     */
    private void initUpdateInfos() {
        String content;
        String DBVer = LocalUtil.getCurrentDbVer();
        // An unknown newest version (null or empty) shows a waiting label and starts a check whose
        // CHECKDATAEND result replaces this text later.
        if (newestDataVersion == null || newestDataVersion.equals("")) {
            content = "获取更新中...";
            doCheckDataUpdated();
        } else {
            // Compares the freshly read local version rather than currentDataVersion, so after a
            // successful update the label reflects what LocalUtil now reports.
            if (DBVer.equals(newestDataVersion)) {
                content = "数据库:v" + newestDataVersion + "(已最新)";
            } else {
                content = "有更新，点击即可自动更新";
            }
        }
        SetupActivity.database_ver.setText(content);

        // The saved auto-update type is used directly as an index into the auto_update_db array,
        // so it must stay within that array's range; showAutoUpdateDBDialog writes the same index.
        String[] texts = mcontext.getResources().getStringArray(R.array.auto_update_db);
        int type = MySpData.getAutoUpdateDBType(mcontext);
        SetupActivity.autoupdate_text.setText("" + texts[type]);
    }

    public void checkdatabase() {
        // hasUpdation is false until a check result arrives, so a tap before then reports the data
        // as current.
        if (hasUpdation) {
            showDataUpdateDialog();
        } else {
            MyUtils.showMsg(mcontext, "数据已更新到最新版本");
        }
    }

    private void doCheckDataUpdated() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 检查是否有更新
                currentDataVersion = LocalUtil.getCurrentDbVer();
                // This network read runs off the handler's thread; both fields are written here
                // and read in handleMessage once CHECKDATAEND is delivered.
                newestDataVersion = OnlineUtil.getNewestDbVer(mcontext);
                resendDelayed(CHECKDATAEND, 0);
            }
        }).start();
    }

    private void showDataUpdateDialog() {

        String title = "更新提示";
        String tl = "现在更新";
        String tr = "取消更新";
        String message =
                "当前版本号：v" + currentDataVersion + "\n" + "最新版本号：v" + newestDataVersion + "\n"
                        + "确定更新到最新版本吗？";
        AlertDialog dialog = new AlertDialog.Builder(mcontext)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(tl, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Kept in the field so the UPDATEDATAEND branch can dismiss it once the background
                // update posts its result.
                progressDialog = ProgressDialog.show(mcontext,
                        null, "数据更新中...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Updates to the exact newest version shown in the dialog; the result
                        // travels back as msg.obj.
                        boolean isSucceed = OnlineUtil.updateData(mcontext, newestDataVersion);
                        Message msg = new Message();
                        msg.what = UPDATEDATAEND;
                        msg.obj = isSucceed;
                        RefreshHandler.this.sendMessage(msg);

                    }
                }).start();
            }
        }).setNegativeButton(tr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .create();
        dialog.show();
    }

    /**
     * 设置自动更新数据库的方式
     */
    public void showAutoUpdateDBDialog() {
        String title = "自动更新数据库";
        final String[] strs = mcontext.getResources().getStringArray(R.array.auto_update_db);
        int currentId = MySpData.getAutoUpdateDBType(mcontext);
        // Stored in a field because the item listener is built before create() returns and needs
        // the dialog to close it.
        autoUpdateDialog = new AlertDialog.Builder(mcontext)
        .setTitle(title)
        .setSingleChoiceItems(strs, currentId,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // The chosen row index is stored as the type, which autoUpdateDB and
                        // initUpdateInfos later read.
                        MySpData.saveAutoUpdateDBType(mcontext,
                                which);
                        SetupActivity.autoupdate_text.setText("" + strs[which]);
                        autoUpdateDialog.dismiss();
                    }
                }).create();
        autoUpdateDialog.show();
    }

    /**
     * 反馈更新错误
     */
    public void showUpdateErrorDialog() {
        dialog = new Dialog(mcontext, R.style.dialog_Theme);
        dialog.show();
        // The layout is set after show(), and the views are then looked up through the dialog's
        // window.
        dialog.setContentView(R.layout.view_update_error_dialog);
        Window window = dialog.getWindow();
        final EditText et = (EditText) window.findViewById(R.id.et);
        Button buttonChoose = (Button) window.findViewById(R.id.button_choose);
        Button buttonYes = (Button) window.findViewById(R.id.button_yes);

        buttonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mcontext, ChooseActivity.class);
                mcontext.startActivity(intent);
                dialog.dismiss();
            }
        });
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et.getText().toString().trim();
                // The trimmed number needs at least seven characters, so "123456" is rejected with
                // a message and the dialog stays open.
                if (text == null || text.length() < 7) {
                    MyUtils.showMsg(mcontext, "号码必须7位数或以上");
                } else {
                    MyUtils.closeKeyboard(mcontext, et);
                    List<NumberInfo> numberInfos = new ArrayList<NumberInfo>();
                    NumberInfo info = new NumberInfo();
                    info.setNumber(text);
                    numberInfos.add(info);
                    UpdateErrorInfo updateErrorInfo = new UpdateErrorInfo();
                    updateErrorInfo.setNumberInfos(numberInfos);
                    Intent intent = new Intent();
                    intent.setClass(mcontext, UpdateErrorService.class);
                    Bundle bundle = new Bundle();
                    // The single number is wrapped in a one-element list inside UpdateErrorInfo
                    // and passed as a Serializable extra under "UpdateErrorInfo" for
                    // UpdateErrorService to read.
                    bundle.putSerializable("UpdateErrorInfo", updateErrorInfo);
                    intent.putExtras(bundle);
                    mcontext.startService(intent);
                    MyUtils.showMsg(mcontext, "感谢您的反馈，正在处理...");
                    dialog.dismiss();
                }

            }
        });
    }

    public void initUpdateInterface(final Activity activity) {
        TheConnect.getInstance(mcontext).update(mcontext, new IUpdateListener() {
            @Override
            public void onUpdateReturned(int arg0) {
                // Codes 0 to 3 each map to a toast; only 0 also shows the library's update dialog
                // on the given activity, and any other code is ignored.
                switch (arg0) {
                    case 0:
                        MyUtils.showMsg(mcontext, "有更新");
                        TheConnect.getInstance(mcontext).showUpdateDialog(activity);
                        break;
                    case 1:
                        MyUtils.showMsg(mcontext, "没有新版本");
                        break;
                    case 2:
                        MyUtils.showMsg(mcontext, "连接网络失败,请重试");
                        break;
                    case 3:
                        MyUtils.showMsg(mcontext, "检测更新失败");
                        break;
                }
            }
        });
    }

    /**
     * 自动更新数据库
     */
    private void autoUpdateDB() {
        // The saved type picks the network condition: type_wifi needs Wi-Fi enabled,
        // type_wifi_data needs any connection, and any other value skips the automatic update.
        int type = MySpData.getAutoUpdateDBType(mcontext);

        if (type == MyConstants.type_wifi) {
            if (Tools.isWifiEnabled(mcontext)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        /** 直接自动更新新版 */
                        OnlineUtil.updateData(mcontext, null);
                        // The update's return value is not checked here; AUTOUPDATEDB refreshes
                        // the labels either way.
                        sendEmptyMessage(AUTOUPDATEDB);
                    }
                }).start();
            }

        } else if (type == MyConstants.type_wifi_data) {
            if (Tools.isConnect(mcontext)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        /** 直接自动更新新版 */
                        OnlineUtil.updateData(mcontext, null);
                        sendEmptyMessage(AUTOUPDATEDB);
                    }
                }).start();
            }
        }

    }
}
