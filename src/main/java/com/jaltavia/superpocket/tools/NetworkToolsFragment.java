/*
 * Shows four network tools in a two-column grid whose order the user changes by long-press
 * dragging; the order is stored under the key "items1". c(Bundle) fills items from storage or with
 * defaults, a(View, Bundle) gives that list to ItemAdapter and wires the touch handling, and
 * onDragFinished writes it back after each drag. A tap turns the item's type into an action: types
 * 0 and 1 open a test screen, and types 2 and 3 only show a toast.
 */
package com.jaltavia.superpocket.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.at;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.adapter.ItemAdapter;
import com.jaltavia.superpocket.activity.NetSpeedTest;
import com.jaltavia.superpocket.activity.SpeedTest;
import com.jaltavia.superpocket.model.ToolItem;
import com.jaltavia.superpocket.helper.ItemDragCallback;
import com.jaltavia.superpocket.helper.RecyclerTouchListener;
import com.jaltavia.superpocket.util.PrefsStore;
import com.jaltavia.superpocket.util.VibratorHelper;

import java.util.ArrayList;
import java.util.List;

public class NetworkToolsFragment extends k implements ItemDragCallback.DragFinishListener {
	
	private at recyclerView;

	private android.support.v7.widget.a.a itemTouchHelper;

	/**
	 * Shared by the adapter, the click handler (which indexes it with holder.d()) and
	 * onDragFinished, which saves it in its current order.
	 */
	public List<ToolItem> items = new ArrayList<>();

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The returned view is cast back to at in a(View, Bundle), so both places must keep the
		// same type.
		return new at(container.getContext());
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		
		final ItemAdapter adapter = new ItemAdapter(R.layout.item_grid, items);
		recyclerView = (at) view;
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new GridLayoutManager(c(), 2));
		// The drag callback reports back to this fragment, so a finished drag reaches
		// onDragFinished.
		itemTouchHelper = new android.support.v7.widget.a.a(new ItemDragCallback(adapter).setDragFinishListener(this));
		itemTouchHelper.a(recyclerView);

		recyclerView.a(new RecyclerTouchListener(recyclerView) {

			@Override
			public void onItemLongPress(at.v holder) {
				itemTouchHelper.a(holder);
				VibratorHelper.vibrate(NetworkToolsFragment.this.c(), 70L);
			}

			@Override
			public void onItemClick(at.v holder) {
				// The switch keys on the item's stored type, not its grid position, so each action
				// stays with its item after reordering.
				final ToolItem item = items.get(holder.d());
				// Final so the dialog's click listener can still set its class and start it later.
				final Intent intent = new Intent();
				switch (item.getType()) {
				case 0:
					intent.setClass(NetworkToolsFragment.this.b(), SpeedTest.class);
					NetworkToolsFragment.this.a(intent);
					break;
				
				case 1:
					ConnectivityManager connectivityManager = (ConnectivityManager) NetworkToolsFragment.this.b()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// Only the mobile network is checked; when its info is null or not connected,
					// NetSpeedTest opens at once without a dialog.
					NetworkInfo info = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// Warn before the test runs over a mobile data connection.
					if (info != null && info.isConnected()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(NetworkToolsFragment.this.b());
						builder.setTitle("警告");
						builder.setMessage("当前使用数据连接，网速测试将消耗30MB左右的流量，是否继续？");
						// The negative button has no listener, so choosing it only dismisses the
						// dialog and nothing starts.
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(NetworkToolsFragment.this.b(), "有钱就是任性！",
										Toast.LENGTH_SHORT).show();
								intent.setClass(NetworkToolsFragment.this.b(), NetSpeedTest.class);
								NetworkToolsFragment.this.a(intent);
							}
						});
						builder.show();

					} else {
						intent.setClass(NetworkToolsFragment.this.b(), NetSpeedTest.class);
						NetworkToolsFragment.this.a(intent);
					}
					
					break;
					
				// Types 2 and 3 show the same toast and open nothing.
				case 2:
					Toast.makeText(NetworkToolsFragment.this.b(), "该功能内测中，敬请期待！", Toast.LENGTH_SHORT).show();
					break;

				case 3:
					Toast.makeText(NetworkToolsFragment.this.b(), "该功能内测中，敬请期待！", Toast.LENGTH_SHORT).show();
					break;
				// Any other type is ignored.
				default:
					break;
				}
			}

		});
	}

	// Restores the saved item order, or builds the default list.
	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		// The stored list is used only when it holds exactly four items; nothing stored or any
		// other size falls back to the four defaults below.
		ArrayList<ToolItem> saved = (ArrayList<ToolItem>) PrefsStore.getInstance(c()).readObject("items1");
		if (saved != null && saved.size() == 4) {
			items.addAll(saved);
		} else {
			items.add(new ToolItem(0, "抢红包测速", "测试连接到腾讯支付服务器的延迟，计算出抢红包的速度"));
			items.add(new ToolItem(1, "网速测试", "测试当前网络上行/下行速度"));
			items.add(new ToolItem(2, "网络任务", "自定义网络请求任务序列"));
			items.add(new ToolItem(3, "接口测试", "测试网络接口的返回值"));
		}

	}

	// Persists the current item order.
	@Override
	public void onDragFinished() {
		// Writes under the same key c(Bundle) reads; the cast relies on items still being the
		// ArrayList it was created as.
		PrefsStore.getInstance(c()).saveObject("items1", (ArrayList<ToolItem>) items);
	}
}
