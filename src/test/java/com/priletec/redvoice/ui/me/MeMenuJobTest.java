/*
 * Tests the screen that picks and orders the home tabs. Switches toggle menus, and one selection
 * past the limit is refused with a popup. Rows are reordered by synthetic drag gestures. Saving
 * then returns to a home screen whose tab names are read back from the screen dump and compared
 * with the expected order.
 */
package com.priletec.redvoice.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.priletec.redvoice.R;
import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * A 900dp height gives the manager list room, since drag works from the rows' laid-out positions.
 */
@Config(qualifiers = "h900dp")
public class MeMenuJobTest extends AppTestBase {
    private void flip(String menu) {
        app.tap("me_menu_manager_item_subs_switch@" + menu);
        app.settle(1000);
    }

    /** Long-presses the row of one menu and drags it onto the row of another. */
    private void drag(String menu, String onto) {
        // The found label's parent is taken as the whole row, and that row's parent as the list
        // that receives the touch events.
        View from = (View) app.find(menu).getParent();
        View list = (View) from.getParent();
        // x and y are the centre of the source row; toY is 5px below the top of the target row.
        float x = from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float toY = ((View) app.find(onto).getParent()).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // The 800ms pause after ACTION_DOWN keeps the press held long enough to start a long-press
        // drag before any move.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        app.settle(800);
        // Fourteen moves step y toward toY in tenths, and min(i, 10) holds the last four at toY.
        // For example, with y=100 and toY=300 the moves go 120, 140, …, 300, then 300 three more
        // times, giving the drop target time to settle.
        for (int i = 1; i <= 14; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (toY - y) * Math.min(i, 10) / 10, 0));
            app.settle(100);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        app.settle(500);
    }

    private String homeTabs() {
        StringBuilder tabs = new StringBuilder();
        for (String line : app.screen().split("\n")) {
            // 29 is the length of the prefix "[home_main_tab_item_name_tv] ", so only the tab name
            // is kept.
            if (line.startsWith("[home_main_tab_item_name_tv] ")) tabs.append(line.substring(29)).append(' ');
        }
        return tabs.toString().trim();
    }

    @Test
    public void switchesAreSavedSixthIsRefusedAndNewOrderReloadsHome() {
        login("zhangsan", "123456");
        assertEquals("消息 通讯录 常用 我的", homeTabs());
        app.tap("我的");
        app.settle(500);
        View edit = app.current().findViewById(R.id.home_tab_fragment_person_home_menu_edit_layout);
        // Scrolls the edit entry fully into view so the tap on its label can reach it.
        edit.requestRectangleOnScreen(new Rect(0, 0, edit.getWidth(), edit.getHeight()), true);
        app.tap("自定义底部导航栏");
        app.settle(2000);
        assertEquals(MeMenuManagerActivity.class, app.current().getClass());

        flip("协同");
        // The expected text spans three dump lines, so the toggled menu's row must be followed
        // directly by its switch and then the next group heading.
        assertTrue(app.screen().contains("协同\n[me_menu_manager_item_subs_switch] \n[me_menu_manager_type_item_name_tv] 更多"));
        flip("工单");
        // Turning on one menu past the five allowed shows the limit popup, which is dismissed
        // before going on.
        assertTrue(app.screen().contains("最多可选择5个菜单."));
        app.tap("确定");
        flip("通讯录");
        // Dragging onto the row of 我的 and then onto the row of 常用 leaves 协同 just before 常用, the
        // order asserted at the end.
        drag("协同", "我的");
        drag("协同", "常用");

        app.tap("rs_base_titlebar_right_tv");
        app.settle(2000);
        assertTrue(app.screen().contains("首页菜单已经更新"));
        app.tap("确定");
        app.settle(3000);
        assertEquals(HomeActivity.class, app.current().getClass());
        assertEquals("消息 协同 常用 我的", homeTabs());
    }
}
