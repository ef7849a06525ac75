package com.elmemex.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.base.util.KeyBoardUtlis
import com.elmemex.base.util.ToastUtils
import com.sr.cejuyiczclds.R

/**
 * 输入身高
 */
class TallDialog(context: Context,val toDo:(height:Int)->Unit) : Dialog(context, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tall)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes?.gravity = Gravity.BOTTOM
        initView()
    }

    private fun initView(){
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.btn).setOnClickListener {
            val tall = findViewById<EditText>(R.id.editText).text.toString()
            // Empty input shows a toast and keeps the dialog open.
            if (tall.isEmpty()){
                ToastUtils.getInstance(context).showShortToast("身高不可为空")
                return@setOnClickListener
            }
            // toInt throws NumberFormatException for text that is not a whole number within Int
            // range, since only the empty case is checked above.
            toDo.invoke(tall.toInt())
            this.dismiss()
        }
        KeyBoardUtlis.autoShowKeyBoard(findViewById(R.id.editText))
    }

}
