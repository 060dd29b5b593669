/*
 * Shows a two-column grid of three tool items that can be reordered by dragging. The order is
 * saved through PrefsStore under "items2" when a drag ends and read back in c(Bundle). A click
 * acts on the item's type. Type 0 runs two su commands on a plain thread and reports through
 * handler. Type 1 asks for a number and opens a chat link. Type 2 runs killTask on a looper thread
 * that sends progress and result messages to handler. A non-null workerThread marks a cleanup in
 * progress, and handler clears it on message 1 or -1.
 */
package com.jaltavia.superpocket.tools;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.b.k;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.at;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.adapter.ItemAdapter;
import com.jaltavia.superpocket.model.ToolItem;
import com.jaltavia.superpocket.helper.ItemDragCallback;
import com.jaltavia.superpocket.helper.RecyclerTouchListener;
import com.jaltavia.superpocket.util.PrefsStore;
import com.jaltavia.superpocket.util.ProcessWhitelist;
import com.jaltavia.superpocket.util.VibratorHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing DragFinishListener lets ItemDragCallback trigger the save in onDragFinished.
 */
public class ToolGridFragment extends k implements ItemDragCallback.DragFinishListener {

    /**
     * The adapter is built on this same list, so the order saved in onDragFinished is the order
     * the adapter left.
     */
    public List<ToolItem> items = new ArrayList<>();
    private ProgressDialog progressDialog;
    private Thread workerThread;
    /**
     * Overwritten with the kill report on each success message.
     */
    private String resultText = "执行完毕";//耗时事件执行结果返回
    private at recyclerView;
    private android.support.v7.widget.a.a itemTouchHelper;
    private static String logTag = "MyGridFragment2";
    Message pendingMessage;

    public ToolGridFragment() {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //返回RecyclerView而不是Listview或GridView
        return new at(container.getContext());
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        ItemAdapter adapter = new ItemAdapter(R.layout.item_grid, items);//用强化的适配器
        recyclerView = (at) view;  //rootview强制转换为RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // A GridLayoutManager here also makes ItemDragCallback pick its grid branch.
        recyclerView.setLayoutManager(new GridLayoutManager(c(), 2));
        // The adapter serves as the ItemActionListener, so moves and swipes go to it.
        ItemDragCallback callback = new ItemDragCallback(adapter);
        callback.setDragFinishListener(this);
        itemTouchHelper = new android.support.v7.widget.a.a(callback);
        itemTouchHelper.a(recyclerView);
        recyclerView.a(new RecyclerTouchListener(recyclerView) {
            @Override
            public void onItemLongPress(at.v vh) {
                itemTouchHelper.a(vh);
                VibratorHelper.vibrate(c(), 70L);
            }

            @Override
            public void onItemClick(at.v vh) {
                // The action is chosen by the item's type, not its position, so reordering does
                // not change what a tile does.
                final int position = vh.d();
                ToolItem toolItem = items.get(position);
                switch (toolItem.getType()) {
                    case 0:
                        showToast("正在执行，如提示ROOT授权请允许。");
                        // This waits for both su processes to exit on a thread of its own, and the
                        // handler shows the result on the UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                final boolean launched = launchQqBless();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(launched)
                                        {
                                            showToast("执行成功。");
                                        }else showToast("执行失败,可能是获取Root权限失败了。");
                                    }
                                });
                            }
                        }.start();
                        break;
                    case 1:
                        LinearLayout dialogLayout = new LinearLayout(ToolGridFragment.this.b());
                        dialogLayout.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        // The margins are given in raw pixels.
                        layoutParams.setMargins(16, 10, 16, 10);
                        dialogLayout.setLayoutParams(layoutParams);

                        final EditText input = new EditText(ToolGridFragment.this.b());
                        dialogLayout.addView(input);
                        input.setFocusable(true);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setLayoutParams(layoutParams);
                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = new InputFilter.LengthFilter(12);
                        input.setFilters(filters);
                        input.setGravity(Gravity.CENTER);

                        android.support.v7.a.c.a builder = new android.support.v7.a.c.a(ToolGridFragment.this.b());
                        builder.a("请输入QQ号")
                                .a(R.mipmap.ic_launcher)
                                .b(dialogLayout)
                                .b(ToolGridFragment.this.a(R.string.cancel), null);
                        builder.a(ToolGridFragment.this.a(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String userID = input.getText().toString();
                                // The typed digits go into the uin parameter unchecked, so an
                                // empty field yields an empty uin.
                                ToolGridFragment.this.a(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + userID)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                            }
                        });
                        builder.c();
                        break;
                    case 2:
                        startKillThread(ToolGridFragment.this.b());
                        break;
                }
            }
        });
    }

    //启动QQ群发活动
    public boolean launchQqBless() {
        // result becomes true only if the second command's output has at least one line; the
        // force-stop output is closed unread.
        boolean result = false;
        try {
            DataInputStream streamQQ;
            runRootCommand("am force-stop com.tencent.mobileqq").close();
            streamQQ = runRootCommand("am start -n com.tencent.mobileqq/.activity.bless.BlessActivity");//QQ群发启动
            if(streamQQ.readLine()!=null)
                result = true;
            streamQQ.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //以root权限执行linux命令
    public DataInputStream runRootCommand(String command) throws IOException, InterruptedException {

        // Each call starts a fresh su process, writes the command followed by exit, and closes its
        // input so the shell can end.
        Process process = Runtime.getRuntime().exec("su");
        DataOutputStream dos = new DataOutputStream(process.getOutputStream());
        DataInputStream dis = new DataInputStream(process.getInputStream());
        dos.writeBytes(command + "\n");
        dos.flush();
        dos.writeBytes("exit\n");
        dos.close();
        // This blocks until su exits. The caller reads the returned stream after the process has
        // ended, and closes it.
        process.waitFor();
        process.getErrorStream().close();
        return dis;
    }

    //结束后台进程
    public void startKillThread(Context context) {
        // workerThread is reset only by handler, so a click during a cleanup only shows a toast.
        if (workerThread == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在执行，请骚等...");
            progressDialog.show();
            Log.e(logTag, "线程准备。");
            workerThread = new Thread() {
                @Override
                public void run() {
                    // Looper.prepare is needed before the Handler is created on this thread; the
                    // two posts run in order, killTask first.
                    Looper.prepare();
                    final Handler handler = new Handler();
                    handler.post(killTask);
                    // Quits the loop once killTask has run, so the thread ends.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Looper.myLooper().quit();
                        }
                    });
                    Looper.loop();
                }
            };
            workerThread.start();
            Log.e(logTag, "线程已启动");
        } else
            showToast("线程正在执行...");
    }

    /**
     * Created with no looper argument when the fragment's fields are set, so messages from both
     * worker threads are handled on that thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //msg.what 作为状态标志：1 完成，-1 失败，0 进度
            if (msg.what == 1) {
                workerThread = null;
                // For message 1, obj is the kill report string built by killTask.
                resultText = (String) msg.obj;
                if (progressDialog != null)
                    progressDialog.dismiss();
                android.support.v7.a.c.a builder = new android.support.v7.a.c.a(b());
                builder.a("执行结果")
                        .b(resultText)
                        .b("确定", null);
                builder.c();
            } else if (msg.what == -1) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                workerThread = null;
                android.support.v7.a.c.a builder = new android.support.v7.a.c.a(b());
                builder.a("执行结果")
                        .b("失败")
                        .b("确定", null);
                builder.c();
            } else if (msg.what == 0) {
                if (progressDialog != null)
                    progressDialog.setMessage((String) msg.obj);
            }
        }
    };
    /**
     * Runs on the worker thread and walks the running processes. It skips names containing
     * "system", names for which processWhitelist.find returns null, and this app's own pid.
     */
    final Runnable killTask = new Runnable() {
        @Override
        public void run() {
            String killReport = "";
            ProcessWhitelist processWhitelist = new ProcessWhitelist(b());
            ActivityManager activityManager = (ActivityManager) b().getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> listAppInfo = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo app : listAppInfo) {

                if (app.processName.contains("system"))
                    continue;
                // Only processes that find returns a match for go on to be killed.
                if (processWhitelist.find(app.processName) == null)
                    continue;
                if (app.pid != android.os.Process.myPid()) {
                    try {
                        runRootCommand("kill "+ app.pid).close();

                        // Each kill adds a line such as "Killed  -->PID:1234 | ProcessName:x" to
                        // the report, and a what-0 message updates the dialog text.
                        killReport += "Killed  -->PID:" + app.pid + " | ProcessName:" + app.processName + "\n";
                        handler.obtainMessage(0, "Killing -->PID:" + app.pid + " | ProcessName:" + app.processName).sendToTarget();

                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(-1, e.getMessage()).sendToTarget();
                        Log.e(logTag, e.getMessage());
                        // The run ends with the failure; no success follows it.
                        return;
                    }

                    // These three calls run once the root kill went through.
                    android.os.Process.killProcess(app.pid);
                    android.os.Process.sendSignal(app.pid, android.os.Process.SIGNAL_KILL);
                    activityManager.killBackgroundProcesses(app.processName);
                }
            }
            // Sent after the loop even when nothing was killed, so the result dialog then shows an
            // empty report.
            pendingMessage = handler.obtainMessage();
            pendingMessage.what = 1;
            pendingMessage.obj = killReport;
            handler.sendMessage(pendingMessage);
            Log.e(logTag, "线程执行完毕");
        }
    };

    @Override
    //备份图标位移
    public void onDragFinished() {
        // The cast holds because items is created as an ArrayList.
        PrefsStore.getInstance(c()).saveObject("items2", (ArrayList<ToolItem>) items);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        ArrayList<ToolItem> saved = (ArrayList<ToolItem>) PrefsStore.getInstance(c()).readObject("items2");
        // The saved list is used only when it has exactly three entries; otherwise the three
        // defaults are added.
        if (saved != null && saved.size() == 3) {
            items.addAll(saved);
        } else {
            items.add(new ToolItem(0, "QQ群发", "调用QQ内部隐藏的群发功能"));
            items.add(new ToolItem(1, "QQ强制聊天", "输入QQ号，发起临时会话"));
            items.add(new ToolItem(2, "内存清理", "结束所有后台进程(内核除外)"));
        }
    }

    public void showToast(String str) {
        // Uses b() as the context, so the fragment must be attached when this is called.
        Toast.makeText(b(), str, Toast.LENGTH_LONG).show();
    }
}
