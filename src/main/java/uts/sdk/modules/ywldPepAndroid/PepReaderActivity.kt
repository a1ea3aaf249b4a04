/*
 * A host activity that registers itself with AndroidPepReader when created and reports its
 * destruction, so the reader follows this activity's lifetime.
 */
package uts.sdk.modules.ywldPepAndroid

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

class PepReaderActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidPepReader.attach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AndroidPepReader.hostDestroyed(this)
    }
}
