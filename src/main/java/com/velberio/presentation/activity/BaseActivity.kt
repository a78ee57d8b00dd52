/*
 * Serves as the base for activities. Its onCreate inflates the layout each subclass returns from
 * getLayoutId, so subclasses must call super.onCreate before touching views. It also offers
 * helpers for status bar colour and icon tone, plus a short error toast.
 */
package com.velberio.presentation.activity

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

abstract class BaseActivity : AppCompatActivity() {

    private var toolbar: Toolbar? = null

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutId())
    }

    fun changeStatusBarColor(color: Int) {
        val window = window
        // The colour set below only shows once the window draws its own bar background and the
        // status bar is no longer translucent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = ContextCompat.getColor(this, color)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setWindowFlag(bits: Int, on: Boolean) {
        val window = window
        val layoutParams = window.attributes
        if (on) {
            layoutParams.flags = layoutParams.flags or bits
        } else {
            layoutParams.flags = layoutParams.flags and bits.inv()
        }
        window.attributes = layoutParams
    }

    /**
     * Passing true gives dark icons for a light bar. Passing false sets systemUiVisibility to 0,
     * which also clears every other flag held on the decor view.
     */
    fun changeStatusBarTextColor(toDark: Boolean) {
        val decor = window.decorView
        if (toDark) {
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility = 0
        }
    }

    fun showErrorToast(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }
}
