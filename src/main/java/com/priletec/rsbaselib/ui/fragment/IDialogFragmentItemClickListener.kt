/*
 * Reports which item position was clicked inside a dialog; lambdas allowed.
 */
package com.priletec.rsbaselib.ui.fragment

/**
 * @description dialog内部item点击回调接口
 */
fun interface IDialogFragmentItemClickListener {
    fun onDialogFragmentItemClick(pos: Int)
}
