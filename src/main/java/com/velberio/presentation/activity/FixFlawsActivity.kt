/*
 * Sends a fix-flaws report for an order. The user takes photos with CameraActivity, adds a
 * message, and sends the order id, the text and the photos through FixFlawsViewModel. The photos
 * list holds the taken files. The adapter shows those files plus a trailing add cell, and
 * updatePhotos rebuilds it after each add or delete. A touch-blocking progress overlay covers the
 * screen while sending, and either callback hides it.
 */
package com.velberio.presentation.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.velberio.App
import com.velberio.R
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.domain.FixFlawsViewModel
import com.velberio.presentation.adapter.FixPhotoAdapter
import com.velberio.presentation.interfaces.PhotoClickListener
import kotlinx.android.synthetic.main.activity_fix_flaws.*
import java.io.File
import javax.inject.Inject

class FixFlawsActivity : BaseActivity(), PhotoClickListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: FixFlawsViewModel

    var adapter: FixPhotoAdapter? = null
    var photos: ArrayList<File> = arrayListOf()
    /**
     * Zero when the intent carries no ORDER_ID, and it is then sent as "0".
     */
    var orderId = 0

    // File handed to CameraActivity; added to photos when the camera returns RESULT_OK.
    private var photoFile: File? = null

    companion object {
        const val ORDER_ID = "ORDER_ID"
        const val PHOTO_ADD_REQUEST_CODE = 99
    }

    override fun getLayoutId() = R.layout.activity_fix_flaws

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the ViewModelProvider line. Reading the lateinit viewModelFactory
        // earlier would throw.
        App.component.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[FixFlawsViewModel::class.java]

        // The status bar color and text calls run only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            changeStatusBarColor(R.color.colorWhite)
            changeStatusBarTextColor(true)
        }

        orderId = intent.extras?.getInt(ORDER_ID, 0) ?: 0

        // The progress overlay swallows touches while it is shown
        progress.setOnTouchListener { _, _ -> true }

        // The trailing null is the "add photo" cell
        adapter = FixPhotoAdapter(arrayListOf(null), this)
        fix_photos_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        fix_photos_rv.adapter = adapter

        btn_close.setOnClickListener {
            finish()
        }

        fix_send_btn.setOnClickListener {
            progress.visible()
            // The message is trimmed and the order id becomes a string, so 42 is sent as "42".
            viewModel.sendFixFlaws(orderId.toString(), fix_message_et.text.toString().trim(), photos, {
                progress.gone()
                Toast.makeText(this, R.string.fix_flaws_sent, Toast.LENGTH_LONG).show()
                // The screen closes only on success. On error it stays open with its photos and
                // text, so the user can send again.
                finish()
            }, {
                progress.gone()
                showErrorToast(resources.getString(R.string.unknown_error))
            })
        }
    }

    override fun onAddPhotoClicked() {
        // The empty file is created in the cache directory first, so the camera has a path to
        // write to.
        val file = File.createTempFile("FIX_", ".jpg", cacheDir)
        photoFile = file
        val intent = Intent(this, CameraActivity::class.java)
        // CameraActivity receives the target path under PHOTO_PATH.
        intent.putExtra("PHOTO_PATH", file.absolutePath)
        startActivityForResult(intent, PHOTO_ADD_REQUEST_CODE)
    }

    override fun onDeletePhotoClicked(position: Int) {
        // The position indexes photos directly. This matches the adapter because the add cell sits
        // after every photo.
        photos.removeAt(position)
        updatePhotos()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = photoFile
        // A photo is kept only for this request code, a RESULT_OK and a pending file. A cancelled
        // capture adds nothing.
        if (requestCode == PHOTO_ADD_REQUEST_CODE && resultCode == Activity.RESULT_OK && file != null) {
            photos.add(file)
            updatePhotos()
        }
        // The pending file is cleared after every result, so a later result cannot add it a second
        // time.
        photoFile = null
    }

    private fun updatePhotos() {
        // With two photos, the list becomes [first, second, null], and the null shows as the add
        // cell.
        val items = ArrayList<File?>(photos)
        items.add(null)
        adapter?.addItems(items)
    }
}
