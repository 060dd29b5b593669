/*
 * Drives drag-and-swipe handling for a list of item holders. The movement flags depend on whether
 * the layout manager is a GridLayoutManager. Each move and swipe is forwarded to an
 * ItemActionListener, and an optional DragFinishListener is told when an interaction ends. When an
 * interaction starts, b(viewHolder, actionState) captures the touched view's background into two
 * fields. c(...) restores it and clears both fields, so for each item b(...) with a non-zero state
 * must come before c(...). While actionState is 1, the view fades as it moves sideways.
 */
package com.jaltavia.superpocket.helper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.at;

public class ItemDragCallback extends android.support.v7.widget.a.a.a_2 {

    /**
     * Called at the end of c(...), after the alpha and background are restored, and only when a
     * listener has been set.
     */
    public interface DragFinishListener {
        /**
         *  拖动结束后回调
         */
        void onDragFinished();
    }

    /**
     * Positions come from e() on the view holders; any reordering or removal is left to the
     * implementation.
     */
    public interface  ItemActionListener{
        //拖动交换位置
        void onItemMove(int position, int targetPosition);
        //滑动删除
        void onItemSwiped(int position);
    }

    /**
     * Between b(...) and c(...) at most one of these two fields is set; -1 means no colour was
     * saved, and the only colour ever stored is Color.TRANSPARENT.
     */
    private Drawable background = null;
    private int savedBackgroundColor = -1;
    private ItemDragCallback.ItemActionListener actionListener;
    private ItemDragCallback.DragFinishListener dragListener;

    /**
     * The listener is used without a null check in b(recyclerView, source, target) and
     * a(viewHolder, direction), so it must be non-null.
     */
    public ItemDragCallback(ItemDragCallback.ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int a(at recyclerView,
                               at.v viewHolder) {
        // Grid managers get 15 as the first argument to b, all others get 3, and both pass 0 as
        // the second.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // grid view 支持上下左右四个方向拖拽, 不支持左右滑动删除
            return b(15, 0);
        }
        // 只支持上下拖拽
        final int dragFlag = 3;
        return b(dragFlag, 0);
    }

    /**
     * Returns this so the setter can be chained straight after the constructor.
     */
    public ItemDragCallback setDragFinishListener(DragFinishListener dragFinishListener){
        this.dragListener = dragFinishListener;
        return this;
    }

    @Override
    public boolean a() {
        // 支持长按就拖动
        return true;
    }

    @Override
    public boolean b() {
        // 支持滑动删除 swiped
        return true;
    }

    @Override
    public void b(at.v viewHolder,
                                 int actionState) {
        // 非空闲状态
        if (actionState != 0) {
            // The background of the item touched is captured here and restored to it in c(...).
            if (background == null && savedBackgroundColor == -1) {
                // Both fields are unset only at the start or after c(...), so a later non-zero
                // state within the same interaction keeps the first capture.
                Drawable backgroundTemp = viewHolder.a_3.getBackground();
                if (backgroundTemp == null) {
                    // 交换和删除, 背景透明
                    savedBackgroundColor = Color.TRANSPARENT;
                } else {
                    // 保存之前的背景色
                    background = backgroundTemp;
                }
            }
            // The held item is dimmed to 0.8; c(...) puts it back to 1.
            viewHolder.a_3.setAlpha(0.8f);
        }
        // The superclass is called for every state, including 0.
        super.b(viewHolder,actionState);
    }

    @Override
    public boolean b(at recyclerView,
                          at.v source, at.v
                          target) {
        // Returns true in every case, so every move counts as done; the listener carries out the
        // reorder.
        final int fromPosition = source.e();
        final int toPosition = target.e();
        actionListener.onItemMove(fromPosition, toPosition);
        return true;
    }

    @Override
    public void c(at recyclerView,
                                      at.v viewHolder) {
        super.c(recyclerView, viewHolder);
        // 恢复透明度和背景
        viewHolder.a_3.setAlpha(1f);

        // When b(...) never saw a non-zero state, neither branch runs and the view's background is
        // left as it is.
        if (background != null) {
            viewHolder.a_3.setBackgroundDrawable(background);
        }
        if (savedBackgroundColor != -1) {
            viewHolder.a_3.setBackgroundColor(savedBackgroundColor);
        }
        // Cleared so the next item touched gives its own background.
        background = null;
        savedBackgroundColor = -1;
        if (dragListener!=null){
            dragListener.onDragFinished();
        }
    }

    @Override
    public void a(Canvas c, at recyclerView,
                                      at.v viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 滑动状态
        if (actionState == 1) {
            // The view fades in proportion to the sideways offset, for example dX = -270 on a
            // 540-wide view gives 1 - 270/540 = 0.5.
            float alpha = 1 - Math.abs(dX) / viewHolder.a_3.getWidth();// 根据X轴的运动距离计算透明度
            viewHolder.a_3.setAlpha(alpha);// 设置viewHolder的透明度
            // The translation is set here rather than by the superclass, so the fade and the
            // offset stay in step.
            viewHolder.a_3.setTranslationX(dX);
        } else {
            super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void a(at.v viewHolder,
                                    int direction) {
        // 交给监听器处理 swipe
        final int position = viewHolder.e();
        actionListener.onItemSwiped(position);
    }
}
