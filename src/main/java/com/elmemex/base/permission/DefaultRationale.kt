package com.elmemex.base.permission

import android.app.AlertDialog
import android.content.Context
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

/** Explains a permission request before it is made again: 继续 asks, 取消 gives up. */
class DefaultRationale : Rationale<List<String>> {
    override fun showRationale(context: Context, data: List<String>, executor: RequestExecutor) {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle("权限申请")
            .setMessage("需要以下权限才能继续：\n" + data.joinToString("\n") { it.substringAfterLast('.') })
            .setPositiveButton("继续") { _, _ -> executor.execute() }
            .setNegativeButton("取消") { _, _ -> executor.cancel() }
            .show()
    }
}
