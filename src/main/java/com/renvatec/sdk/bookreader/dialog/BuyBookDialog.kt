package com.renvatec.sdk.bookreader.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.data.PdpSDKBookInfo

/**
 * The trial pages are over and the book is not bought.
 */
class BuyBookDialog(context: Context) : AlertDialog(context) {
    init {
        setTitle("购买提示")
        setMessage("试读已结束，购买本书后可继续阅读")
        setButton(BUTTON_POSITIVE, "知道了") { _, _ -> dismiss() }
    }

    companion object {
        /**
         * The host is asked first (PdpSDKCallback.showBuyAlert); only when it does not take the purchase
         * over does the reader show its own prompt.
         */
        fun showDialog(activity: BookReaderActivity, info: PdpSDKBookInfo) {
            if (activity.viewModel.getSDKCallback()?.showBuyAlert(activity, info) == true) return
            BuyBookDialog(activity).show()
        }
    }
}
