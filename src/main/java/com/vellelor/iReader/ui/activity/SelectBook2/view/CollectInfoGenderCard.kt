/*
 * Builds a card view in code. Styled attributes supply the title, content, arrow icon, background
 * and text color. init then adds a bold one-line title, a one-line content text below it, and an
 * arrow that is vertically centered at the end side. Getters expose the child views for later
 * changes.
 */
package com.vellelor.iReader.ui.activity.SelectBook2.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.tools.Util
import kotlin.jvm.JvmOverloads

/**
 * 收集用户信息 - 性别选择卡片
 */
class CollectInfoGenderCard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Only loadStyledAttributes writes these fields and only init reads them, so changing them
     * later does not reach the child views.
     */
    private var backgroundDrawable: Drawable? = null
    private var arrowDrawable: Drawable? = null
    private var titleText: String? = ""
    private var contentText: String? = ""
    private var textColor: Int = Color.BLACK

    private val titleView: TextView
    private val arrowView: ImageView
    private val contentView: TextView

    /**
     * verticalPadding and horizontalPadding become the card's own padding in init, and iTopSpace
     * becomes the content text's top margin below the title.
     */
    private val verticalPadding = Util.dipToPixel2(16)
    private val horizontalPadding = Util.dipToPixel2(20)
    private val iTopSpace = Util.dipToPixel2(8)
    private val iHeadTopSpace = Util.dipToPixel2(18)

    init {

        // 1.根据属性，设置 arrowDrawable、backgroundDrawable、textColor、contentText、titleText
        loadStyledAttributes(context, attrs, defStyleAttr)

        // 2.设置卡片背景
        this.background = backgroundDrawable

        // 3.设置卡片 padding
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

        // 4.创建 titleView，并添加布局约束
        titleView = TextView(this.context).apply {
            id = com.vellelor.cata.zyts.R.id.id_tv_title
            paint.setFakeBoldText(true)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setTextColor(textColor)
            text = titleText
        }
        this.addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            startToStart = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            // A width of 0 with start and end constraints stretches the title from the parent
            // start to the arrow, so long titles ellipsize instead of overlapping it. The arrow id
            // is referenced before that view exists, which ConstraintLayout resolves at layout
            // time.
            endToStart = com.vellelor.cata.zyts.R.id.id_arrow_right
        })
        // 5.创建 contentView，并添加布局约束
        contentView = TextView(this.context).apply {
            id = com.vellelor.cata.zyts.R.id.id_content
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(textColor)
            text = contentText
        }
        this.addView(contentView, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            startToStart = LayoutParams.PARENT_ID
            topToBottom = com.vellelor.cata.zyts.R.id.id_tv_title
            endToStart = com.vellelor.cata.zyts.R.id.id_arrow_right
            topMargin = iTopSpace
        })

        // 6.创建 arrowView，并添加布局约束
        arrowView = ImageView(this.context).apply {
            id = com.vellelor.cata.zyts.R.id.id_arrow_right
            setImageDrawable(arrowDrawable)
        }
        this.addView(arrowView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            // Tying the top and bottom to the parent centers the arrow over the card's full
            // height.
            bottomToBottom = LayoutParams.PARENT_ID
        })

    }

    private fun loadStyledAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        //TypedArray是一个数组容器用于存储通过obtainAttributes获取的属性值
        //类似Bundle中对属性的存储格式
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CollectInfoGenderCard, defStyleAttr, 0)

        // These are positions in R.styleable.CollectInfoGenderCard: 0 arrow, 1 background, 2 text
        // color, 3 content, 4 title. Changing that styleable's attribute set shifts these indexes.
        titleText = typedArray.getString(4)
        contentText = typedArray.getString(3)
        arrowDrawable = typedArray.getDrawable(0)
        backgroundDrawable = typedArray.getDrawable(1)
        textColor = typedArray.getColor(2, Color.BLACK)

        //使用完后要释放资源
        typedArray.recycle()
    }

    /**
     * Returns the same instance that init added, so edits show directly on the card.
     */
    fun getTitleView(): TextView {
        return titleView
    }

    fun getArrowView(): ImageView {
        return arrowView
    }

    fun getContentView(): TextView {
        return contentView
    }

}
