/*
 * Shows seven everyday tools in a two-column grid whose order is changed by long-press dragging
 * and stored under the key "items". c(Bundle) fills items from storage or with defaults, a(View,
 * Bundle) gives the list to ItemAdapter and wires touch handling, and onDragFinished saves it
 * after each drag. A tap picks an action from the item's type: most types open one screen
 * directly, while types 4 and 5 first offer a two-entry choice whose listener receives the picked
 * index as which.
 */
package com.jaltavia.superpocket.tools;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.jaltavia.superpocket.activity.Bottle;
import com.jaltavia.superpocket.activity.Light;
import com.jaltavia.superpocket.activity.LightSaber;
import com.jaltavia.superpocket.activity.Police;
import com.jaltavia.superpocket.activity.Rule;
import com.jaltavia.superpocket.activity.Screenlight;
import com.jaltavia.superpocket.activity.SoundMeter;
import com.jaltavia.superpocket.activity.Vibration;
import com.jaltavia.superpocket.model.ToolItem;
import com.jaltavia.superpocket.helper.ItemDragCallback;
import com.jaltavia.superpocket.helper.RecyclerTouchListener;
import com.jaltavia.superpocket.util.PrefsStore;
import com.jaltavia.superpocket.util.VibratorHelper;

import java.util.ArrayList;
import java.util.List;

public class ToolsFragment extends k implements ItemDragCallback.DragFinishListener {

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
				VibratorHelper.vibrate(ToolsFragment.this.c(), 70L);
			}

			@Override
			public void onItemClick(at.v holder) {
				// Actions key on the item's stored type, not its position, so they follow items
				// after reordering.
				final ToolItem item = items.get(holder.d());
				// Final so the choice listeners for types 4 and 5 can fill it in and start it
				// after the tap has returned.
				final Intent intent = new Intent();
				switch (item.getType()) {
				case 0:
					intent.setClass(ToolsFragment.this.b(), Bottle.class);
					ToolsFragment.this.a(intent);
					break;
					
				case 1:
					intent.setClass(ToolsFragment.this.b(), Vibration.class);
					ToolsFragment.this.a(intent);
					break;
					
				case 2:
					intent.setClass(ToolsFragment.this.b(), LightSaber.class);
					ToolsFragment.this.a(intent);
					break;
					
				case 3:
					intent.setClass(ToolsFragment.this.b(), Police.class);
					ToolsFragment.this.a(intent);
					break;

				case 4:
					android.support.v7.a.c.a ruler = new android.support.v7.a.c.a(ToolsFragment.this.b());
					// which is the zero-based index of the chosen entry, so the "Rule" extra
					// becomes 1 or 2; picking the second entry sends 2.
					ruler.a("请选择你需要的尺子").b("取消", null).a(new String[] { "直尺", "量角器" }, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							intent.setClass(ToolsFragment.this.b(), Rule.class);
							intent.putExtra("Rule", which + 1);
							ToolsFragment.this.a(intent);
						}
					});

					ruler.b().show();
					break;
					
				case 5:
					android.support.v7.a.c.a builder = new android.support.v7.a.c.a(ToolsFragment.this.b());
					builder.a("请选择你需要的手电类型").b("取消", null).a(new String[] { "闪光灯", "屏幕灯" }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 opens Light; any other index opens Screenlight.
							if (which == 0) {
								intent.setClass(ToolsFragment.this.b(), Light.class);
								ToolsFragment.this.a(intent);
							}
							else {
								intent.setClass(ToolsFragment.this.b(), Screenlight.class);
								ToolsFragment.this.a(intent);
							}
						}
					});

					builder.b().show();
					break;
					
				case 6:
					intent.setClass(ToolsFragment.this.b(), SoundMeter.class);
					ToolsFragment.this.a(intent);
					break;

				// Unknown types open nothing but still reach the toast below.
				default:
					break;
				}
				
				// Runs after every tap, including types 4 and 5 whose choice is still open, and
				// shows the type number followed by the title.
				Toast.makeText(ToolsFragment.this.c(), item.getType() + " " + item.getTitle(), Toast.LENGTH_SHORT).show();

			}

		});

	}

	// Restores the saved item order, or builds the default list.
	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		ArrayList<ToolItem> saved = (ArrayList<ToolItem>) PrefsStore.getInstance(c()).readObject("items");
		// The stored list is used only when it holds exactly seven items; nothing stored or any
		// other size falls back to the seven defaults below.
		if (saved != null && saved.size() == 7) {
			items.addAll(saved);
		} else {
			items.add(new ToolItem(0, "转瓶子", "决定谁来买单，玩真心话大冒险等等都可以用它"));
			items.add(new ToolItem(1, "按摩器", "自由模拟手机振动，达到按摩功能"));
			items.add(new ToolItem(2, "光剑", "光剑拥有强大的能量，请小心使用"));
			items.add(new ToolItem(3, "警笛", "模拟各种警笛的声音，来吓跑坏人"));
			items.add(new ToolItem(4, "尺子", "量一量吧！"));
			items.add(new ToolItem(5, "手电", "照亮世界！"));
			items.add(new ToolItem(6, "分贝计", "实时获取当前周围环境的声压级"));
		}
	}

	// Persists the current item order.
	@Override
	public void onDragFinished() {
		// Writes under the same key c(Bundle) reads; the cast relies on items still being the
		// ArrayList it was created as.
		PrefsStore.getInstance(c()).saveObject("items", (ArrayList<ToolItem>) items);
	}
}
