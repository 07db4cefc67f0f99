/*
 * Shows a modal download dialog whose bar grows with a progress value out of 100. onCreateView
 * inflates the binding and then runs initUI, initData and setListener in that order; initUI caches
 * the bar's layout params and a full bar width of 276dp, which setProgress later scales. onStart
 * dims the background, turns off cancelling and sizes the window to 300 by 120 dp. setProgress
 * relies on the binding and the cached fields, so it must come after onCreateView.
 */
package com.dormenix.game.box.legendary_assistant.ui.diafrg

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SizeUtils
import com.dormenix.game.box.legendary_assistant.base.BaseDiaFrg
import com.dormenix.game.box.legendary_assistant.databinding.DifrgDownloadBinding
import kotlin.properties.Delegates

class DownloadProgressDiaFrg : BaseDiaFrg() {
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: DifrgDownloadBinding
    lateinit var layoutParams: ConstraintLayout.LayoutParams
    /**
     * Full bar width in pixels, set in initUI; reading it before then throws
     * IllegalStateException.
     */
    var width by Delegates.notNull<Int>()

    override fun initUI() {
        // setProgress changes this same params object, so the bar's other constraints stay as the
        // layout set them.
        layoutParams = binding.vProgress.layoutParams as ConstraintLayout.LayoutParams
        width = SizeUtils.dp2px(276f)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DifrgDownloadBinding.inflate(layoutInflater)
        val view = binding.root
        initUI()
        initData()
        setListener()
        return view
    }

    override fun onStart() {
        super.onStart()
        // By onStart the dialog and its window exist, so window setup happens here rather than in
        // onCreateView.
        dialog!!.window!!.run {
            setWindowAnimations(0)
            val p = attributes
            p.dimAmount = 0.75f
            p.gravity = Gravity.CENTER
            p.width = ViewGroup.LayoutParams.MATCH_PARENT
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT
            if (dialog != null) {
                val dm = DisplayMetrics()
                requireActivity().windowManager.defaultDisplay.getMetrics(dm)
                dialog?.let {
                    setCancelable(false)
                    it.setCanceledOnTouchOutside(false)
                    setGravity(Gravity.CENTER)
                    val width = SizeUtils.dp2px(300f)
                    val height = SizeUtils.dp2px(120f)
                    // setLayout writes the window's width and height, replacing the MATCH_PARENT
                    // and WRAP_CONTENT values set on the attributes above.
                    setLayout(width, height)
                }
            }
        }
    }

    fun setProgress(progress: Int) {
        // Runs on the UI thread so it can be called from a download thread; if the fragment is
        // detached, activity is null and the update is dropped.
        activity?.runOnUiThread {
            binding.run {
                tvProgress.text = "$progress/100"
                // Multiplying before dividing keeps integer precision: if width were 828 px and
                // progress 50, 828*50/100 = 414, while 828*(50/100) would be 0.
                val newWidth = width * progress / 100
                layoutParams.width = newWidth
                // Assigning the params back requests a relayout so the new width is drawn.
                vProgress.layoutParams = layoutParams
            }
        }
    }

    override fun initData() {
    }

    override fun setListener() {
    }
}
