/*
 * Runs a chat-style registration flow in which each button press appends bot and user messages to
 * a shared list shown by a RecyclerView. Agreement steps and photo uploads go through the view
 * model: the activity passes a callback, and an observer of the matching LiveData shows the
 * progress spinner's end, runs the callback and then refreshes the adapter. The steps chain by
 * visibility: each success handler hides the button it served and shows the next one, from user
 * agreement to contract offer, privacy policy and then up to three camera photos. Moderation
 * status and flags in PreferencesManager decide whether the chat opens with the welcome messages
 * or the denied messages, and the third photo updates them.
 */
package com.velberio.presentation.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.velberio.common.UrlConstants
import com.velberio.App
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.invisible
import com.velberio.common.visible
import com.velberio.data.api.wrapper.response.MODERATION_DENIED
import com.velberio.data.api.wrapper.response.MODERATION_ON_CHECK
import com.velberio.domain.RegistrationChatViewModel
import com.velberio.presentation.adapter.RegistrationChatAdapter
import com.velberio.presentation.interfaces.RegistrationListener
import com.velberio.presentation.interfaces.OnCitizenshipChangeListener
import com.velberio.presentation.model.registration.RegistrationChatModel
import com.mironex.common.dpToPx
import kotlinx.android.synthetic.main.activity_registration.*
import kotlinx.android.synthetic.main.dialog_close_registration.view.*
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject

class RegistrationActivity : BaseActivity(),
    OnCitizenshipChangeListener, RegistrationListener {
    /**
     * Filled by App.component.inject in onCreate, so it must not be read before that call.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: RegistrationChatViewModel

    @Inject
    lateinit var preferencesManager: PreferencesManager

    /**
     * Passed to the adapter's constructor in initChatRecycler; every step appends here and then
     * relies on notifyDataSetChanged to redraw.
     */
    private var messages = ArrayList<RegistrationChatModel>()
    private lateinit var chatAdapter: RegistrationChatAdapter

    /**
     * Remembers which photo the camera was last requested for, so onRequestPermissionsResult can
     * retry the same step once permissions are granted.
     */
    private var currentReq = 0
    /**
     * True only when the intent extra marks the launch as denied; while true, onBackPressed does
     * nothing.
     */
    private var isDenied = false

    override fun getLayoutId(): Int = R.layout.activity_registration
    /**
     * Each path is set by createImageFile just before the camera launches and read back in
     * onActivityResult for the same request code.
     */
    var currentPhotoPath1 = ""
    var currentPhotoPath2 = ""
    var currentPhotoPath3 = ""
    /**
     * Defaults to true until the adapter reports a different choice through onCitizenshipChanged;
     * photoFirstActions branches on it.
     */
    var isRussianCitizenship = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar colour calls are made only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            changeStatusBarColor(R.color.colorWhite)
            changeStatusBarTextColor(true)
        }
        // Injection must come before the ViewModelProvider call, because the factory is a lateinit
        // field that would otherwise throw.
        App.component.inject(this)
        viewModel = ViewModelProvider(
            this, viewModelFactory
        ).get(RegistrationChatViewModel::class.java)
        // Observers and the recycler are set up before initViews and the first messages, so
        // chatAdapter exists when any handler calls notifyDataSetChanged.
        observeViewModel(viewModel)
        initChatRecycler()
        btn_close.setOnClickListener {
            openDialogCloseRegistration()
        }
        initViews()
        registration_exit.setOnClickListener {
            // The exit button clears all preferences, opens onboarding and finishes every activity
            // in the task.
            preferencesManager.clearAll()
            startActivity(Intent(this, OnboardingActivity::class.java))
            finishAffinity()
        }
        // A denial the user has already seen is shown again straight from preferences. In this
        // branch isDenied stays false, so the close and back controls keep working.
        if (preferencesManager.moderationStatus == MODERATION_DENIED && preferencesManager.isModerationDeniedWasViewed) {
            addDeniedMessages()
        } else {
            val extras = intent.extras
            val isDeniedFlag =
                extras?.getBoolean(REGISTRATION_CHAT_BOT_IS_DENIED) ?: false
            isDenied = isDeniedFlag
            // A missing extra counts as false. When it is true, the close button is hidden and
            // loses its listener, so only the resend and exit actions remain.
            if (isDeniedFlag) {
                btn_close.invisible()
                btn_close.setOnClickListener(null)
                addDeniedMessages()
            } else {
                addFirstMessages()
            }
        }
    }

    /**
     * The continue button only dismisses the dialog. The finish button closes this activity
     * without changing any preferences.
     */
    private fun openDialogCloseRegistration() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_close_registration, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        view.close_registration_dialog_continue.setOnClickListener {
            dialog.dismiss()
        }
        view.close_registration_dialog_finish.setOnClickListener {
            finish()
        }
    }

    /**
     * Adds the two opening bot messages. No notify call is made because this runs in onCreate,
     * right after the adapter is attached.
     */
    private fun addFirstMessages() {
        var message = RegistrationChatModel()
        var messageText = resources.getString(R.string.message_app_welcome)
        message.messageText = messageText
        messages.add(message)

        message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_app_prepare_passport)
        message.messageText = messageText
        messages.add(message)
    }

    /**
     * While isDenied is true the back press is swallowed, so the denied screen cannot be left by
     * going back.
     */
    override fun onBackPressed() {
        if (!isDenied)
            super.onBackPressed()
    }

    /**
     * Marks the denial as viewed first, so a later launch without the extra takes the preferences
     * branch in onCreate.
     */
    private fun addDeniedMessages() {
        preferencesManager.isModerationDeniedWasViewed = true
        denied_layout.visible()
        btn_close.gone()
        // Bottom padding is 130 dp while the denied panel is visible and switches to 72 dp when
        // the resend button hides it.
        registration_chat_rv.setPadding(0, 0, 0, dpToPx(130F, this).toInt())
        registration_resend_photo.setOnClickListener {
            denied_layout.gone()
            btn_close.visible()
            registration_chat_rv.setPadding(0, 0, 0, dpToPx(72F, this).toInt())
            // Resending restarts the flow at the citizenship question and passport photo, skipping
            // the agreement steps.
            sendPhotosViews()
            chatAdapter.notifyDataSetChanged()
        }
        var message = RegistrationChatModel()
        var messageText = resources.getString(R.string.message_app_registration_failed)
        message.messageText = messageText
        messages.add(message)

        message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_app_try_take_picture_again)
        message.messageText = messageText
        messages.add(message)

        message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_app_contact_support)
        message.messageText = messageText
        messages.add(message)
    }

    private fun initChatRecycler() {
        val layoutManager = LinearLayoutManager(this)
        // With stackFromEnd the chat fills from the bottom, so new messages show up near the input
        // buttons.
        layoutManager.stackFromEnd = true
        registration_chat_rv.layoutManager = layoutManager
        chatAdapter = RegistrationChatAdapter(messages, this, this, this)
        registration_chat_rv.adapter = chatAdapter
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Removing observers before observing keeps one observer per LiveData if this is called again
     * with the same owner.
     */
    private fun observeViewModel(viewModel: RegistrationChatViewModel) {
        viewModel.sendDocAgreementLiveData.removeObservers(this)
        viewModel.sendPhotoLiveData.removeObservers(this)
        // The emitted value is the callback handed to sendDocAgreement. It runs before
        // notifyDataSetChanged, which is why the doc success handlers add messages without
        // notifying the adapter themselves.
        viewModel.sendDocAgreementLiveData.observe(this, Observer {
            progress.gone()
            it()
            chatAdapter.notifyDataSetChanged()
        })
        // The emitted pair holds the callback and the string it is invoked with; for photos the
        // callback is one of the photoXActions methods.
        viewModel.sendPhotoLiveData.observe(this, Observer {
            progress.gone()
            it.first.invoke(it.second)
            chatAdapter.notifyDataSetChanged()
        })
        // On error only the spinner is hidden. No messages are added and the current step's button
        // stays visible, so the user can tap it again.
        viewModel.errorLiveData.observe(this, Observer { progress.gone() })
    }

    /**
     * Success step for the user agreement: it echoes the user's reply, adds the personal data
     * consent document, and swaps button 10 for button 2.
     */
    internal fun docUserAgreementSuccessActions() {
        var messageText = ""
        var message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_user_i_will_know)
        message.messageText = messageText
        message.isUserMessage = true
        messages.add(message)

        message = RegistrationChatModel()
        // A message with a url is handled as a document link by documentClicked. The newline here
        // becomes a space in the viewer title.
        messageText = "Согласие на обработку\nперсональных данных"
        message.messageText = messageText
        message.fileInfo = "Открыть в PDF, 2мб"
        message.url = UrlConstants.CONTRACT_OFFER
        messages.add(message)

        registration_btn_10.invisible()
        registration_btn_2.visible()

        // Scrolling to messages.size - 1 is safe here because two items were just added, so the
        // index is at least 1.
        registration_chat_rv.scrollToPosition(messages.size - 1)
    }

    /**
     * Success step for the contract offer: it adds the privacy policy document and moves from
     * button 2 to button 3.
     */
    internal fun docContractOfferSuccessActions() {
        var messageText = ""
        var message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_user_i_will_know)
        message.messageText = messageText
        message.isUserMessage = true
        messages.add(message)

        message = RegistrationChatModel()
        messageText = "Политика\nконфиденциальности"
        message.messageText = messageText
        message.fileInfo = "Открыть в PDF, 3мб"
        message.url = UrlConstants.CONFIDENTIALITY_POLICY
        messages.add(message)

        registration_btn_2.invisible()
        registration_btn_3.visible()

        registration_chat_rv.scrollToPosition(messages.size - 1)
    }

    /**
     * Last agreement step: it adds the citizenship question with two answer variants and the
     * passport page prompt, then shows button 4 for the first photo.
     */
    internal fun docConfidentialityPolicySuccessActions() {
        var messageText = ""
        var message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_user_i_agree)
        message.messageText = messageText
        message.isUserMessage = true
        messages.add(message)

        message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_app_citizenship_check)
        message.messageText = messageText

        // firstVariant and secondVariant on a single message let the adapter render the
        // citizenship choice, which is reported back through onCitizenshipChanged.
        messageText = resources.getString(R.string.message_app_citizenship_variant_1)
        message.firstVariant = messageText

        messageText = resources.getString(R.string.message_app_citizenship_variant_2)
        message.secondVariant = messageText

        messages.add(message)

        message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_app_photo_2_3_pages)
        message.messageText = messageText
        message.drawableResourceId = R.drawable.ic_passport

        messages.add(message)

        registration_btn_3.invisible()
        registration_btn_4.visible()
        registration_chat_rv.scrollToPosition(messages.size - 1)
    }

    /**
     * Repeats the tail of docConfidentialityPolicySuccessActions without the user reply. It hides
     * buttons 1, 2, 3 and 10, whatever state they are in, so only button 4 is left.
     */
    private fun sendPhotosViews() {
        var messageText = ""
        var message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_app_citizenship_check)
        message.messageText = messageText

        messageText = resources.getString(R.string.message_app_citizenship_variant_1)
        message.firstVariant = messageText

        messageText = resources.getString(R.string.message_app_citizenship_variant_2)
        message.secondVariant = messageText

        messages.add(message)

        message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_app_photo_2_3_pages)
        message.messageText = messageText
        message.drawableResourceId = R.drawable.ic_passport

        messages.add(message)

        registration_btn_2.invisible()
        registration_btn_1.invisible()
        registration_btn_10.invisible()
        registration_btn_3.invisible()
        registration_btn_4.visible()
        registration_chat_rv.scrollToPosition(messages.size - 1)
    }

    private fun initViews() {
        // This step is local and needs no network, so it calls notifyDataSetChanged itself, unlike
        // the doc steps that run through the observer.
        registration_btn_1.setOnClickListener {
            var message = RegistrationChatModel()
            var messageText = resources.getString(R.string.message_user_ok)
            message.messageText = messageText
            message.isUserMessage = true
            messages.add(message)

            message = RegistrationChatModel()
            messageText = resources.getString(R.string.message_app_document_check_desc)
            message.messageText = messageText
            messages.add(message)

            message = RegistrationChatModel()
            messageText = "Пользовательское\nсоглашение"
            message.messageText = messageText
            message.fileInfo = "Открыть в PDF, 2мб"
            message.url = UrlConstants.USER_AGREEMENT
            messages.add(message)

            registration_btn_1.invisible()
            registration_btn_10.visible()

            chatAdapter.notifyDataSetChanged()
            registration_chat_rv.scrollToPosition(messages.size - 1)
        }

        // Each document button sends its document key and passes the next step as the callback;
        // nothing advances until the view model emits on sendDocAgreementLiveData.
        registration_btn_10.setOnClickListener {
            sendDocumentAgreement("user_agreement") {
                docUserAgreementSuccessActions()
            }
        }

        registration_btn_2.setOnClickListener {
            sendDocumentAgreement("contract_offer") {
                docContractOfferSuccessActions()
            }
        }
        registration_btn_3.setOnClickListener {
            sendDocumentAgreement("confidentiality_policy") {
                docConfidentialityPolicySuccessActions()
            }
        }

        // currentReq is set before the dispatch so that a permission prompt shown inside it can
        // still resume the right photo.
        registration_btn_4.setOnClickListener {
            currentReq = REQUEST_TAKE_PHOTO_1
            dispatchTakePictureIntent(REQUEST_TAKE_PHOTO_1)
        }

        registration_btn_5.setOnClickListener {
            currentReq = REQUEST_TAKE_PHOTO_2
            dispatchTakePictureIntent(REQUEST_TAKE_PHOTO_2)
        }

        registration_btn_6.setOnClickListener {
            currentReq = REQUEST_TAKE_PHOTO_3
            dispatchTakePictureIntent(REQUEST_TAKE_PHOTO_3)
        }

        // Setting MODERATION_ON_CHECK before leaving lets the next launch treat registration as
        // submitted.
        btn_demo.setOnClickListener {
            preferencesManager.moderationStatus = MODERATION_ON_CHECK
            MapsActivity.startMainActivity(this)
            finishAffinity()
        }

    }

    /**
     * Shows the spinner before the request; the observers on sendDocAgreementLiveData and
     * errorLiveData hide it again.
     */
    internal fun sendDocumentAgreement(document: String, action: () -> Unit) {
        progress.visible()

        viewModel.sendDocAgreement(document, action)
    }

    private fun dispatchTakePictureIntent(photoRequest: Int) {
        // If any one of the three permissions is missing, all three are requested together, and no
        // camera intent starts on this call.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 99
            )
        } else {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // With no app to handle image capture, nothing happens and no message is shown.
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                var photoFile: File? = null
                // If file creation throws IOException or returns null, no camera starts and
                // nothing is reported.
                try {
                    photoFile = createImageFile(photoRequest)
                } catch (ex: IOException) {
                }

                if (photoFile != null) {
                    // The authority string must match a FileProvider declared in the manifest; the
                    // camera app writes the image through this URI.
                    val photoURI = FileProvider.getUriForFile(
                        this, "com.velberio.fileprovider",
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    // The photo request code doubles as the activity request code, which is how
                    // onActivityResult picks the stored path.
                    startActivityForResult(takePictureIntent, photoRequest)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {

        // 99 matches the request code passed to requestPermissions. The retry needs every requested
        // permission, as dispatchTakePictureIntent checks them all; otherwise it would ask again.
        if (requestCode == 99) {
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                dispatchTakePictureIntent(currentReq)
            } else {
                Toast.makeText(this, "Требуется разрешение на использование камеры", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Returns null when getExternalFilesDir gives no directory. createTempFile adds its own suffix
     * to the timestamped prefix, so two calls within the same second still get distinct files.
     */
    private fun createImageFile(request: Int): File? {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return storageDir?.let {
            File.createTempFile("JPEG_${timeStamp}_", ".jpg", it). apply {
                // Remember the file path for the requested photo
                when (request) {
                    REQUEST_TAKE_PHOTO_1 -> {
                        currentPhotoPath1 = absolutePath
                    }
                    REQUEST_TAKE_PHOTO_2 -> {
                        currentPhotoPath2 = absolutePath
                    }
                    REQUEST_TAKE_PHOTO_3 -> {
                        currentPhotoPath3 = absolutePath
                    }
                    else -> {
                        // Any request code other than 1 to 3 stores its path in the first slot.
                        currentPhotoPath1 = absolutePath
                    }
                }
            }
        }
    }

    /**
     * Locks the citizenship choice in the adapter before branching. Example: a true citizenship
     * flag adds the photo and the registration-page prompt and shows button 5, while false skips
     * to the selfie step and shows button 6.
     */
    private fun photoFirstActions(path: String) {
        chatAdapter.lockCitizenship()
        if (isRussianCitizenship) {
            var message = RegistrationChatModel()
            var messageText = ""
            message.isUserMessage = true
            message.isFile = true
            message.filePath = path
            messages.add(message)

            message = RegistrationChatModel()
            messageText = resources.getString(R.string.message_app_take_photo_registration)
            message.messageText = messageText
            message.drawableResourceId = R.drawable.ic_passport_reg
            messages.add(message)

            registration_btn_5.visible()
        } else {

            var message = RegistrationChatModel()
            var messageText = ""
            message.isUserMessage = true
            message.isFile = true
            message.filePath = path
            messages.add(message)

            message = RegistrationChatModel()
            messageText = resources.getString(R.string.message_app_take_selfie_desc)
            message.messageText = messageText
            messages.add(message)

            message = RegistrationChatModel()
            messageText = resources.getString(R.string.message_app_take_selfie_example)
            message.messageText = messageText
            messages.add(message)

            message = RegistrationChatModel()
            // A file message with no filePath is appended after the selfie texts, as it is in
            // photoSecondActions.
            message.isFile = true
            messages.add(message)

            registration_btn_5.invisible()
            registration_btn_6.visible()

        }
        // Button 4 is hidden in both branches, so the first photo cannot be retaken from here.
        registration_btn_4.invisible()
        registration_chat_rv.smoothScrollToPosition(messages.size - 1)
    }

    /**
     * Adds the uploaded second photo and the selfie instructions, then replaces button 5 with
     * button 6.
     */
    private fun photoSecondActions(path: String) {

        run {
            var message = RegistrationChatModel()
            var messageText = ""
            message.isUserMessage = true
            message.isFile = true
            message.filePath = path
            messages.add(message)

            message = RegistrationChatModel()
            messageText = resources.getString(R.string.message_app_take_selfie_desc)
            message.messageText = messageText
            messages.add(message)

            message = RegistrationChatModel()
            messageText = resources.getString(R.string.message_app_take_selfie_example)
            message.messageText = messageText
            messages.add(message)

            message = RegistrationChatModel()
            message.isFile = true
            messages.add(message)

            registration_btn_5.invisible()
            registration_btn_6.visible()

            registration_chat_rv.smoothScrollToPosition(messages.size - 1)
        }
    }

    /**
     * Adds the final photo and the closing messages, and marks the chat bot as complete in
     * preferences.
     */
    private fun photoThirdActions(path: String) {
        var message = RegistrationChatModel()
        var messageText = ""
        message.isUserMessage = true
        message.isFile = true
        message.filePath = path
        messages.add(message)

        message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_app_thats_all)
        message.messageText = messageText
        messages.add(message)

        message = RegistrationChatModel()
        messageText = resources.getString(R.string.message_app_sent_for_verification)
        message.messageText = messageText
        messages.add(message)

        // Completing the third photo sets MODERATION_ON_CHECK and clears the viewed flag, so a later
        // denial is shown again through the intent extra path.
        preferencesManager.isRegistrationChatBotComplete = true
        preferencesManager.isModerationDeniedWasViewed = false
        preferencesManager.moderationStatus = MODERATION_ON_CHECK
        registration_btn_6.invisible()
        // After completion only the demo button is left; the close button is removed.
        btn_demo.visible()
        btn_close.gone()
        registration_chat_rv.smoothScrollToPosition(messages.size - 1)
    }

    /**
     * isLast is true only for the third photo. The callback runs from the sendPhotoLiveData
     * observer, which also refreshes the adapter.
     */
    private fun sendPhoto(photoPath: String, isLast: Boolean, action: (String) -> Unit) {
        viewModel.sendPhoto(photoPath, isLast, action)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK shows the camera error toast and stops, whatever the
        // request code; buttons stay as they were, so the step can be retried.
        if (resultCode != Activity.RESULT_OK) {
            showErrorToast(resources.getString(R.string.error_camera))
            return
        }
        // Each request code maps to its stored path and its follow-up step; codes outside 1 to 3
        // are ignored.
        when (requestCode) {
            REQUEST_TAKE_PHOTO_1 -> {
                progress.visible()

                sendPhoto(currentPhotoPath1, false) {
                    photoFirstActions(it)
                }
            }
            REQUEST_TAKE_PHOTO_2 -> {
                progress.visible()

                sendPhoto(currentPhotoPath2, false) {
                    photoSecondActions(it)
                }
            }
            REQUEST_TAKE_PHOTO_3 -> {
                progress.visible()

                sendPhoto(currentPhotoPath3, true) {
                    photoThirdActions(it)
                }
            }
        }
    }

    companion object {

        /**
         * A null context does nothing, and a null isDenied is stored as false.
         * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
         */
        fun openRegistrationActivity(context: Context?, isDenied: Boolean? = null) {
            context?.let {
                val intent = Intent(context, RegistrationActivity::class.java)
                intent.putExtra(REGISTRATION_CHAT_BOT_IS_DENIED, isDenied ?: false)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        const val REGISTRATION_CHAT_BOT_IS_DENIED = "REGISTRATION_CHAT_BOT_IS_DENIED"
        /**
         * These values serve as camera request codes, as keys for choosing the path field, and as
         * values of currentReq.
         */
        const val REQUEST_TAKE_PHOTO_1 = 1
        const val REQUEST_TAKE_PHOTO_2 = 2
        const val REQUEST_TAKE_PHOTO_3 = 3
    }

    /**
     * Called from the adapter; only the value at the time of the first photo affects the flow,
     * because photoFirstActions then locks the choice.
     */
    override fun onCitizenshipChanged(citizenship: Boolean) {
        isRussianCitizenship = citizenship
    }

    /**
     * Only messages with both text and a non-empty url open the viewer. Example: a title with a
     * line break between two words reaches the web view as those two words joined by a space.
     */
    override fun documentClicked(model: RegistrationChatModel) {
        if (model.messageText.isNotEmpty() && !model.url.isNullOrEmpty()) {
            val intent = Intent(this, DocumentWebViewActivity::class.java)
            intent.putExtra("DOCUMENT_TITLE", model.messageText.replace("\n", " "))
            intent.putExtra("DOCUMENT_URL", model.url)
            startActivity(intent)
        }
    }

}
