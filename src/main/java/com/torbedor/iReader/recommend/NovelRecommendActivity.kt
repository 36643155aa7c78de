/*
 * Hosts a recommendation fragment in an activity that opens and closes with no transition
 * animation. On first creation it builds the fragment with the intent extras as its arguments.
 * After recreation it reuses the fragment the manager restored under the same tag.
 */
package com.torbedor.iReader.recommend

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.vellelor.cata.zyts.R
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.recommend.ui.NovelRecommendFragment

/**
 * 小说推书容器页面，承载 NovelRecommendFragment。
 */
class NovelRecommendActivity : ActivityBase() {

    override fun finish() {
        // The override comes after super.finish so that it replaces the closing animation.
        super.finish()
        // 禁用系统默认退出/进入动画，改用自定义无动画
        overridePendingTransition(R.anim.anim_none, R.anim.anim_none)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 禁用系统默认退出/进入动画
        overridePendingTransition(R.anim.anim_none, R.anim.anim_none)
        setContentView(R.layout.activity_novel_recommend)
        
        // 恢复 Fragment 或新建
        var fragment: Fragment? = if (savedInstanceState != null) {
            supportFragmentManager.findFragmentByTag("novel_fragment")
        } else null
        
        if (fragment == null) {
            val newFragment = NovelRecommendFragment()
            // 传递参数
            newFragment.arguments = intent?.extras
            fragment = newFragment
        }
        // Allowing state loss means the commit does not throw if state was already saved, though
        // the change may then be lost.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, "novel_fragment")
            .commitAllowingStateLoss()
    }
}
