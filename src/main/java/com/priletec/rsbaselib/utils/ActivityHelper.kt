/*
 * Tracks the app's open activities in a stack plus a map keyed by class name, and holds two flags
 * for the home screen and auto-login, all in one lazily created shared instance. addActivity and
 * removeActivity keep the stack and the name map in step, so isActivityRunning answers by class
 * rather than by instance. homeRunning also sets the auto-login flag, and homeDestroy clears both.
 */
package com.priletec.rsbaselib.utils

import android.app.Activity
import android.text.TextUtils
import java.util.HashMap
import java.util.Stack

class ActivityHelper private constructor() {

    /**
     * activity栈
     */
    private var mActivityStack: Stack<Activity> = Stack()

    /**
     * 应用中运行的activity
     */
    private var mRunningActivity: HashMap<String, Boolean> = HashMap()

    /**
     * 是否自动登录
     */
    private var IsAutoLogin :Boolean = false /*初次进入为false*/

    /**
     * home界面
     */
    private var IsHomeTag :Boolean = false

    companion object {
        /**
         * SYNCHRONIZED lazy initialisation means concurrent first calls still build only one
         * instance.
         */
        private val instance: ActivityHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityHelper()
        }

        fun getActivityHelper(): ActivityHelper = instance
    }

    /**
     * 添加activity
     */
    fun addActivity(act: Activity) {
        mActivityStack.push(act)

        // The entry is keyed by class name, so two instances of one activity share a single entry.
        setActivityRunning(act)
    }

    /**
     * 移除activity
     */
    fun removeActivity(act: Activity) {
        // Stack.remove drops only the first matching instance, compared with equals.
        mActivityStack.remove(act)

        activityRunningOut(act)
    }

    /**
     * 关闭所有activity
     */
    fun closeAllActivity() {
        while (!mActivityStack.isEmpty()) {
            // Popping from the top finishes the newest activity first, and the loop ends only once
            // the stack is empty.
            mActivityStack.pop()?.finish()
        }
    }

    /**
     * 获取是否自动登录是否运行
     *
     * @return
     */
    fun isAutoLoginRunning(): Boolean {
        return IsAutoLogin
    }

    /**
     * 自动登录开始运行
     */
    fun autoLoginRunning() {
        IsAutoLogin = true
    }

    /**
     * 获取是否主界面是否运行
     *
     * @return
     */
    fun isHomeRunning(): Boolean {
        return IsHomeTag
    }

    /**
     * 主界面开始运行
     */
    fun homeRunning() {
        //主界面开始运行 自动登录状态为true
        IsHomeTag = true
        autoLoginRunning()
    }

    /**
     * 主界面结束运行
     */
    fun homeDestroy() {
        //主界面结束运行  主界面和自动登录都置为false
        IsHomeTag = false
        IsAutoLogin = false
    }

    /**
     * 设置activity运行
     *
     * @param act
     */
    private fun setActivityRunning(act: Activity?) {
        mRunningActivity[act!!.componentName.className] = true
    }

    /**
     * activity进入后台
     *
     * @param act
     */
    private fun activityRunningOut(act: Activity?) {
        val className = act!!.componentName.className
        // The name is dropped only when no other instance of the same class is still on the stack,
        // e.g. with two instances of one activity open, removing one keeps the class marked
        // running.
        if (mActivityStack.none { it.componentName.className == className }) mRunningActivity.remove(className)
    }

    /**
     * 是否运行
     *
     * @param act activity类
     * @return
     */
    fun isActivityRunning(act: Class<*>): Boolean {
        val className: String? = act.name
        // The binary class name is used, matching componentName.className.
        if (!TextUtils.isEmpty(className) && mRunningActivity.containsKey(className)) {
            // Entries are only ever set to true, so a present key means running.
            return mRunningActivity[className]!!
        }

        return false
    }
}
