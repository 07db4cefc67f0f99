/*
 * Base class for dialog fragments that applies the shared GameBoxDialogStyle in onCreate, caches
 * the default display on attach, and keeps RxJava disposables grouped under a caller-chosen name.
 * Subclasses supply initData, initUI and setListener. Disposables added with addDisposables under
 * a name are disposed together when removeDisposables is called with that same name.
 */
package com.dormenix.game.box.legendary_assistant.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.dormenix.game.box.legendary_assistant.R

import io.reactivex.disposables.Disposable

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList

/**
 * DialogFragment基类封装
 */
abstract class BaseDiaFrg : DialogFragment() {

    private var display: Display? = null
    /**
     * Keyed by instance name in insertion order; each list keeps that name's disposables in the
     * order they were added.
     */
    private val disposables = LinkedHashMap<String, LinkedList<Disposable>>()
    open val headerParam = HashMap<String, String>()
    open val bodyParam = HashMap<String, Any>()
    var mCanCancelTouchOutSide = false

    open fun addDisposables(instanceName: String, disposable: Disposable) {
        // An empty name is ignored, so its disposable is never tracked and removeDisposables
        // cannot reach it.
        if (!TextUtils.isEmpty(instanceName)) {
            if (disposables[instanceName] != null) {
                disposables[instanceName]?.add(disposable)
            } else {
                val values = LinkedList<Disposable>()
                values.add(disposable)
                disposables[instanceName] = values
            }
        }
    }

    abstract fun initData()
    abstract fun initUI()
    abstract fun setListener()


    @SuppressLint("MissingSuperCall")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The display is looked up here because requireContext only succeeds once the fragment is
        // attached.
        val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        display = wm.defaultDisplay
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so it applies to the dialog.
        setStyle(STYLE_NORMAL, R.style.GameBoxDialogStyle)
    }

    //将Dialog 在这添加并返回 一般较少使用
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    open fun removeDisposables(instanceName: String) {
        if (!TextUtils.isEmpty(instanceName)) {
            // Disposes every entry under the name but leaves the list in the map, so a later add
            // under that name appends to it.
            if (disposables[instanceName] != null && disposables[instanceName]?.size!! > 0) {
                disposables[instanceName]?.forEach {
                    it.dispose()
                }
            }
        }
    }
}
