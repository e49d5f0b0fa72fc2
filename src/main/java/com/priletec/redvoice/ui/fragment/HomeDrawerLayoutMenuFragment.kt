/*
 * Runs the home screen's side-drawer menu: it shows the user's name, avatar and app version, and
 * offers back, version-check and logout actions. Views are looked up in onViewCreated. They are
 * filled in onActivityCreated, which runs later, so the lateinit fields are already set when read.
 * Version taps go to whichever host implements HomeDrawerLayoutMenuCallBack.
 */
package com.priletec.redvoice.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.priletec.redvoice.R
import com.priletec.redvoice.ui.login.LoginActivity
import com.priletec.redvoice.ui.login.utils.LoginUtils
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.redvoice.utils.UserHeadPortraitLoader
import com.priletec.rsbaselib.ui.fragment.EHRBaseFragment
import com.priletec.rsbaselib.utils.PublicUtils

/**
 * <首页侧边栏菜单Frg>
 *
 */
class HomeDrawerLayoutMenuFragment : EHRBaseFragment() {
    /**
     * Null when neither the parent fragment nor the context implements the callback. Version taps
     * are then ignored.
     */
    private var mCallBack: HomeDrawerLayoutMenuCallBack? = null
    private lateinit var mViewUserNameTv: TextView
    private lateinit var mViewDingDingLogoutTv: TextView
    private lateinit var mViewUserPicImageView: ImageView

    /**
     * fragment与Activity通信
     */
    interface HomeDrawerLayoutMenuCallBack {
        /**
         * Called when the version text is tapped; the host decides what checking for an update
         * means.
         */
        fun onVersionUpdate()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is the parent fragment (HomeMainFragment) when nested, otherwise the activity.
        val host = parentFragment ?: context
        if (host is HomeDrawerLayoutMenuCallBack) {
            mCallBack = host
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.home_drawerlayout_menu_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewUserNameTv = view.findViewById(R.id.home_drawerlayout_menu_user_name_tv)
        mViewUserPicImageView = view.findViewById(R.id.home_drawerlayout_menu_user_header_img)
        // 1.返回键实际上是个icon
        view.findViewById<ImageView>(R.id.home_drawerlayout_menu_back_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The back icon behaves like the system back key of the hosting activity.
                activity?.onBackPressed()
            }
        })
        // 2.退出登录
        mViewDingDingLogoutTv = view.findViewById(R.id.home_drawerlayout_menu_logout_tv)
        // 2.2 版本更新
        val viewVersionTv = view.findViewById<TextView>(R.id.home_drawerlayout_menu_version_tv)
        viewVersionTv.text = PublicUtils.getVersionName(activity)
        viewVersionTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mCallBack?.onVersionUpdate()
            }

        })

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 3.填充用户信息
        val oaUser = AppConfigClient.getAppConfigClient().getOAUser()
        // Name and avatar come from the stored user config each time the activity is created.
        mViewUserNameTv.text = oaUser.userName

        // 登出
        mViewDingDingLogoutTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Logout state is cleared first. Then the login screen starts and the current
                // activity finishes, so back does not return to the home screen.
                LoginUtils.handleLogout()
                startActivity(Intent(activity!!, LoginActivity::class.java))
                activity!!.finish()
            }
        })

        // 头像
        val imageLoader = UserHeadPortraitLoader.getInstance()
        imageLoader.loadHeadPicture(mViewUserPicImageView, oaUser.imageUrl, oaUser.userName)

    }

}
