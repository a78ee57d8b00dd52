/*
 * Runs Robolectric journeys through sign-in, the profile form, the registration chat, moderation
 * and push messages against the server reached through TestServer. Each test uses its own phone
 * number, so the clients the server stores never clash between tests. signIn and registered put a
 * client into a known state on the server. The UI is then driven as a user would drive it, and
 * waits go through waitUntil and the main looper's shadow, because screens change only after
 * server answers and posted tasks.
 */
package com.velberio

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.messaging.RemoteMessage
import com.velberio.common.UrlConstants
import com.velberio.data.api.SaveClientAgreementRequest
import com.velberio.data.api.SaveClientImageRequest
import com.velberio.data.api.wrapper.request.UserRegistrationRequest
import com.velberio.domain.AuthorizationViewModel
import com.velberio.presentation.activity.AuthorizationActivity
import com.velberio.presentation.activity.DocumentWebViewActivity
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.activity.OnboardingActivity
import com.velberio.presentation.activity.PaymentCardsActivity
import com.velberio.presentation.activity.RegistrationActivity
import com.velberio.presentation.activity.RegistrationSettingsActivity
import com.velberio.presentation.adapter.RegistrationChatAdapter
import com.velberio.presentation.fragment.AuthorizationCodeFragment
import com.velberio.presentation.notification.VelberioFirebaseMessagingService
import java.io.File
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInAndVerificationJobsTest {

    /**
     * The application Robolectric creates for the test; the shadows below change its package
     * manager and permissions.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tests move the main looper's clock with idleFor and run posted tasks with idle.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    /** The device has a camera app and the user allows the camera and storage. */
    @Before
    fun camera() {
        // FileProvider keeps its folders in a static cache, while each test here has a folder of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The camera activity exists only in the shadow package manager. Its filter carries the
        // default category, so an implicit ACTION_IMAGE_CAPTURE intent resolves to it and the
        // chat's photo buttons find a camera.
        val camera = ComponentName("android.camera", "android.camera.Camera")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Granting all three permissions up front lets photo steps skip the system's permission
        // screen; one test takes storage back to reach that screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @Test
    fun j0_theIntroVideoPlaysFromTheServerAndItsEndOffersSignInAndDemo() {
        val intro = launchApp()
        val player = intro.findViewById<PlayerView>(R.id.high_page_video).player!!
        // The intro has to stream its video from the test server's local address.
        assertEquals("http://127.0.0.1:8080/a_video/iStock-1168571567.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // The player runs on the test clock: let the video play to its end.
        waitUntil { looper.idleFor(Duration.ofMillis(50)); intro.findViewById<View>(R.id.login_group).visibility == View.VISIBLE }
        // When the video ends, the skip button and the video view are hidden along with the login
        // group being shown.
        assertEquals(View.GONE, intro.findViewById<View>(R.id.btn_skip).visibility)
        assertEquals(View.GONE, intro.findViewById<View>(R.id.high_page_video).visibility)

        // Both end buttons are pressed on the same intro: sign-in leads to AuthorizationActivity
        // and demo leads to the map.
        intro.findViewById<View>(R.id.btn_reg_login).performClick()
        assertTrue(next(intro) is AuthorizationActivity)
        intro.findViewById<View>(R.id.btn_demo).performClick()
        assertTrue(next(intro) is MapsActivity)

        // Once the chat bot is marked complete, a new launch must finish the intro at once and go
        // straight to the map.
        TestServer.preferences().isRegistrationChatBotComplete = true
        val again = launchApp()
        assertTrue(again.isFinishing)
        assertTrue(next(again) is MapsActivity)
    }

    @Test
    fun j1_signInByPhoneAndCodeWithAWrongCodeAndAResendBindsThePushTokenAndOpensTheForm() {
        val phone = "79160000101"
        // The file name and the key are the same string. The token is stored before sign-in so the
        // code check can send it; the last assert reads it back from the server.
        app.getSharedPreferences("device_token", Context.MODE_PRIVATE).edit().putString("device_token", "push-101").commit()
        // An authorization screen is opened and left at once before the real sign-in, and 200 ms
        // of looper time runs whatever it posted.
        Robolectric.buildActivity(AuthorizationActivity::class.java).setup().pause().stop().destroy()  // left at once
        looper.idleFor(Duration.ofMillis(200))
        val intro = launchApp()
        intro.findViewById<View>(R.id.btn_skip).performClick()
        intro.findViewById<View>(R.id.btn_reg_login).performClick()
        val auth = next(intro) as AuthorizationActivity
        val phoneField = auth.findViewById<EditText>(R.id.phone_et)
        // The digits after the leading 7 are appended one at a time, and the field groups them:
        // 9160000101 becomes "916 000 01 01".
        phone.drop(1).forEach { phoneField.append(it.toString()) }
        assertEquals("916 000 01 01", phoneField.text.toString())
        auth.findViewById<View>(R.id.btn_send_code).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        // The code fragment is added only after the server answers the phone request, so the test
        // waits for it.
        waitUntil { auth.supportFragmentManager.fragments.any { it is AuthorizationCodeFragment } }
        val screen = auth.supportFragmentManager.fragments.first { it is AuthorizationCodeFragment }.requireView()
        val fields = listOf(R.id.code1, R.id.code2, R.id.code3, R.id.code4, R.id.code5, R.id.code6).map { screen.findViewById<EditText>(it) }
        // Each character goes to the field at the same index, so a six-digit code fills code1
        // through code6.
        fun type(code: String) = code.forEachIndexed { i, c -> fields[i].setText(c.toString()) }

        val sent = TestServer.server.lastCode(phone)
        // Every digit is shifted by one modulo 10, so the code differs in every place: 123409
        // becomes 234510.
        type(sent.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        waitUntil { screen.findViewById<View>(R.id.tv_wrong_code).visibility == View.VISIBLE }
        val red = ContextCompat.getColor(auth, R.color.colorRed)
        // A wrong code must tint all six fields red, not only the one typed last.
        assertTrue(fields.all { ViewCompat.getBackgroundTintList(it)!!.defaultColor == red })

        // Resend stays hidden at first and shows only after 30 seconds of looper time.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_repeat_send_code).visibility)
        looper.idleFor(Duration.ofSeconds(30))
        screen.findViewById<View>(R.id.btn_repeat_send_code).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        // Pressing resend hides the button once more, and the server now holds a new code that
        // lastCode reads below.
        waitUntil { screen.findViewById<View>(R.id.btn_repeat_send_code).visibility == View.GONE }
        // The fields are cleared from the last to the first before the new code is typed in from
        // the front.
        fields.reversed().forEach { it.setText("") }
        type(TestServer.server.lastCode(phone))
        // A correct code for a new client finishes the authorization screen and opens the profile
        // form.
        waitUntil { auth.isFinishing }
        assertTrue(next(auth) is RegistrationSettingsActivity)
        // The token stored before sign-in must reach the server, bound to this phone.
        assertEquals("push-101", deviceTokenAt(phone))
    }

    @Test
    fun j2_theProfileFormIsSavedAtTheServerAndOpensTheChat() {
        val phone = "79160000201"
        // Signing in first stores a token, so the intro's sign-in button leads straight on to the
        // form.
        signIn(phone)
        val form = signInFromTheIntro() as RegistrationSettingsActivity
        fill(form, "Иван", "Петров", "Сергеевич", "ivan@example.com")
        form.findViewById<View>(R.id.save_btn).performClick()
        waitUntil { form.isFinishing }
        assertTrue(next(form) is RegistrationActivity)
        // Saving marks registration complete on the device, and the server's line for the client
        // must show the name that was sent.
        assertTrue(TestServer.preferences().isRegistrationComplete)
        assertTrue(serverLine(phone).contains("name=Иван"))
    }

    @Test
    fun j3_theChatAcceptsTheDocumentsSendsThreePhotosAndPutsTheClientOnModeration() {
        val phone = "79160000301"
        // With submitted = false, no documents or photos are at the server, so the chat starts at
        // its document step.
        registered(phone, submitted = false)
        val chat = signInFromTheIntro() as RegistrationActivity
        acceptDocuments(chat)
        sendPhotos(chat, R.id.registration_btn_4, R.id.registration_btn_5, R.id.registration_btn_6)
        assertEquals(app.getString(R.string.message_app_sent_for_verification), lastRow(chat).findViewById<TextView>(R.id.message).text)
        // The server lists the client as pending with three documents and three photos. The device
        // records moderation status 1 and a finished chat bot.
        assertTrue(serverLine(phone).contains("status=1(pending) docs=3 photos=3"))
        assertTrue(TestServer.preferences().isRegistrationChatBotComplete)
        assertEquals(1, TestServer.preferences().moderationStatus)
        // After submission, the chat's demo button leads to the map.
        chat.findViewById<View>(R.id.btn_demo).performClick()
        assertTrue(next(chat) is MapsActivity)
    }

    @Test
    fun j4_aDocumentRowOfTheChatOpensTheServersPage() {
        registered("79160000401", submitted = false)
        val chat = signInFromTheIntro()
        chat.findViewById<View>(R.id.registration_btn_1).performClick()
        // The document row breaks its title over two lines; the web page's title shows the same
        // title on one line.
        lastRow(chat).apply { assertEquals("Пользовательское\nсоглашение", findViewById<TextView>(R.id.title).text) }.performClick()
        val page = next(chat) as DocumentWebViewActivity
        assertEquals("Пользовательское соглашение", page.findViewById<TextView>(R.id.title_tv).text)
        val url = shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        assertEquals(UrlConstants.USER_AGREEMENT, url)
        // Robolectric's WebView only records the URL, so the page is fetched directly to check
        // that the server serves the agreement.
        assertTrue(URL(url).readText().contains("<h2>Пользовательское соглашение</h2>"))
    }

    @Test
    fun j24_aPendingClientIsPolledAtTheServersIntervalUntilApprovedAndOfferedToAddACard() {
        val phone = "79160002401"
        registered(phone, submitted = true)
        // A submitted client who launches the app passes through the intro to the map, which shows
        // the moderation banner.
        val map = next(launchApp()) as MapsActivity
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.on_moderation_view).visibility)
        assertEquals(1, map.viewModel.moderationStatusLiveData.await())
        // The poll period comes from the server and is kept in preferences; here it is 15 000 ms.
        assertEquals(15_000L, TestServer.preferences().checkModerationPeriod)

        // Approval happens at the server right away, but the app must not learn of it before its
        // next poll.
        TestServer.server.moderate(phone, true)
        // 14 900 ms is 100 ms short of the period. The real sleep and the idle would let an answer
        // arrive and be handled, so no dialog shows that no poll has gone out yet.
        looper.idleFor(Duration.ofMillis(14_900))
        Thread.sleep(300)   // time for an answer, had a poll gone out
        looper.idle()
        assertNull(ShadowDialog.getLatestDialog())
        // The last 100 ms reaches the 15 000 ms mark, and the poll finds the approval and shows
        // the success dialog.
        looper.idleFor(Duration.ofMillis(100))
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals(View.GONE, map.findViewById<View>(R.id.on_moderation_view).visibility)
        // The dialog's add-card button opens the payment cards screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.moderation_success_dialog_add_card).performClick()
        assertTrue(next(map) is PaymentCardsActivity)
    }

    @Test
    fun j25_aNewPushTokenIsBoundAtSignInAndAMessageShowsANotificationOpeningTheApp() {
        val phone = "79160002501"
        // The service is built before any sign-in. The token from onNewToken must still be bound
        // to the phone when sign-in happens later.
        val service = Robolectric.buildService(VelberioFirebaseMessagingService::class.java).create().get()
        service.onNewToken("push-2501")
        signIn(phone)
        assertEquals("push-2501", deviceTokenAt(phone))

        // A message carrying only data, with a type, a title and a body, must post exactly one
        // notification; single() fails on zero or on several.
        service.onMessageReceived(RemoteMessage.Builder("app").setData(
            mapOf("event_type" to "new_reservation", "title" to "Бронь", "body" to "Квартира ваша")).build())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Бронь", shadowOf(notification).contentTitle)
        val opens = shadowOf(notification.contentIntent)
        assertTrue(opens.isActivity)
        // Tapping the notification must use an immutable intent that opens the intro, which then
        // routes by the sign-in state.
        assertTrue(opens.flags and PendingIntent.FLAG_IMMUTABLE != 0)
        assertEquals(OnboardingActivity::class.java.name, opens.savedIntent.component!!.className)
    }

    @Test
    fun theCodeCheckRoutesByTheServersAnswer() {
        val phone = "79160000111"
        val prefs = TestServer.preferences()
        // A wrong code "x" must reach errorLiveData and leave no token stored.
        val wrong = model(AuthorizationViewModel(app))
        wrong.sendPhone(phone)
        wrong.sendPhoneLiveData.await()
        wrong.sendCode(phone, "x")
        wrong.errorLiveData.await()
        assertNull(prefs.token)

        // sendCodeLiveData carries the server's routing answer: 0 for a client with no profile, 1
        // once the profile is saved, 2 once moderation approves. Each signIn is a new code check
        // that writes the flags again.
        assertEquals(0, signIn(phone).sendCodeLiveData.value)
        assertFalse(prefs.isRegistrationComplete)
        runBlocking { TestServer.api(prefs).sendRegistrationSettings(UserRegistrationRequest("a@b.ru", "Анна", "Ли", "Ю")) }
        assertEquals(1, signIn(phone).sendCodeLiveData.value)
        assertTrue(prefs.isRegistrationComplete)
        assertFalse(prefs.isRegistrationChatBotComplete)
        // A saved profile with no submitted chat comes back as moderation status 6.
        assertEquals(6, prefs.moderationStatus)
        TestServer.server.moderate(phone, true)
        assertEquals(2, signIn(phone).sendCodeLiveData.value)
        assertTrue(prefs.isRegistrationChatBotComplete)
        assertEquals(2, prefs.moderationStatus)
    }

    @Test
    fun theFormChecksEveryFieldAndTheEmailBeforeSending() {
        val phone = "79160000211"
        signIn(phone)
        val screen = Robolectric.buildActivity(RegistrationSettingsActivity::class.java).setup()
        val form = screen.get()
        val save = form.findViewById<View>(R.id.save_btn)
        // An empty last name shows the error text and makes save unclickable.
        fill(form, "Иван", "", "Сергеевич", "ivan@example.com")
        save.performClick()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.error_tv).visibility)
        assertFalse(save.isClickable)

        // Filling every field hides the error and makes save clickable again. The email is checked
        // only on press: it shows a toast and locks save once more.
        fill(form, "Иван", "Петров", "Сергеевич", "ivan@example")
        assertEquals(View.GONE, form.findViewById<View>(R.id.error_tv).visibility)
        assertTrue(save.isClickable)
        save.performClick()
        assertEquals("Введите корректный email", ShadowToast.getTextOfLatestToast())
        assertFalse(save.isClickable)
        looper.idle()
        assertFalse(form.isFinishing)
        // The server still has no name, so the bad email sent nothing.
        assertTrue(serverLine(phone).contains("name=null"))

        screen.pause().resume()  // the user left and came back: the chat still opens once
        fill(form, "Иван", "Петров", "Сергеевич", "ivan@example.com")
        save.performClick()
        waitUntil { form.isFinishing }
        assertEquals(RegistrationActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        // Only one RegistrationActivity start is queued, so a second read of nextStartedActivity
        // gives null.
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test
    fun anotherCitizenshipSkipsTheRegistrationPageAndLeavingAsksFirst() {
        val phone = "79160000311"
        registered(phone, submitted = false)
        val chat = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        // Close asks first; choosing continue dismisses the dialog and keeps the chat open.
        chat.findViewById<View>(R.id.btn_close).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_registration_dialog_continue).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(chat.isFinishing)

        acceptDocuments(chat)
        // Storage is taken back, so the photo button has to ask the system for permissions.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        chat.findViewById<View>(R.id.registration_btn_4).performClick()
        val asked = shadowOf(chat).nextStartedActivityForResult  // Android's permission screen: the user allows the camera only
        // The result is fed back as the permission screen would send it, with one of the three
        // results denied, which is enough for the toast.
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(chat).lastRequestedPermission.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)))
        assertEquals("Требуется разрешение на использование камеры", ShadowToast.getTextOfLatestToast())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The citizenship row is found by its view type, so its place in the chat does not matter;
        // single() fails if there is none or more than one.
        row(chat) { list -> (0 until list.itemCount).single { list.getItemViewType(it) == RegistrationChatAdapter.TYPE_MESSAGE_APP_CHECK_VARIANT } }
            .findViewById<View>(R.id.not_russian).performClick()
        // After not_russian, button 5's photo is skipped: only buttons 4 and 6 take photos, button
        // 5 stays invisible and the server counts two photos.
        sendPhotos(chat, R.id.registration_btn_4, R.id.registration_btn_6)
        assertEquals(View.INVISIBLE, chat.findViewById<View>(R.id.registration_btn_5).visibility)
        assertTrue(serverLine(phone).contains("status=1(pending) docs=3 photos=2"))

        chat.findViewById<View>(R.id.btn_close).performClick()
        // Choosing finish in the close dialog ends the chat.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_registration_dialog_finish).performClick()
        assertTrue(chat.isFinishing)
    }

    @Test
    fun aDeniedClientIsSentBackToTheChatWhereBackIsRefusedAndThePhotosAreRedone() {
        val phone = "79160000321"
        registered(phone, submitted = true)
        // Denying at the server before launch makes the map reopen the chat with the denied flag.
        TestServer.server.moderate(phone, false)
        val map = next(launchApp())
        var reopened: Intent? = null
        // Each read of nextStartedActivity takes one start off the queue, so starts of other
        // activities are dropped until the chat's intent appears.
        waitUntil { reopened = shadowOf(map).nextStartedActivity?.takeIf { it.component?.className == RegistrationActivity::class.java.name }; reopened != null }
        assertTrue(reopened!!.getBooleanExtra(RegistrationActivity.REGISTRATION_CHAT_BOT_IS_DENIED, false))
        val chat = Robolectric.buildActivity(RegistrationActivity::class.java, reopened).setup().get()
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.denied_layout).visibility)
        // Back is refused while the client is denied.
        chat.onBackPressed()
        assertFalse(chat.isFinishing)

        // Resend hides the denied layout and begins the three photo steps again.
        chat.findViewById<View>(R.id.registration_resend_photo).performClick()
        assertEquals(View.GONE, chat.findViewById<View>(R.id.denied_layout).visibility)
        sendPhotos(chat, R.id.registration_btn_4, R.id.registration_btn_5, R.id.registration_btn_6)
        assertTrue(serverLine(phone).contains("status=1(pending) docs=3 photos=3"))

        // A second denied chat checks exit: it clears the token and goes back to the intro.
        val denied = Robolectric.buildActivity(RegistrationActivity::class.java,
            Intent(app, RegistrationActivity::class.java).putExtra(RegistrationActivity.REGISTRATION_CHAT_BOT_IS_DENIED, true)).setup().get()
        denied.findViewById<View>(R.id.registration_exit).performClick()
        assertNull(TestServer.preferences().token)
        assertTrue(next(denied) is OnboardingActivity)
    }

    @Test
    fun theDemoBannerLeadsToTheStepThatIsMissing() {
        // With no sign-in, the map shows the demo banner, and each click opens the first missing
        // step. That is authorization at first, the profile form after sign-in, and the chat once
        // registration is complete. The same banner is clicked each time, because it reads the
        // state on every click.
        val map = Robolectric.buildActivity(MapsActivity::class.java).setup().get()
        val banner = map.findViewById<View>(R.id.demo_view)
        assertEquals(View.VISIBLE, banner.visibility)
        banner.performClick()
        assertEquals(AuthorizationActivity::class.java.name, shadowOf(map).nextStartedActivity.component!!.className)
        signIn("79160002411")
        banner.performClick()
        assertEquals(RegistrationSettingsActivity::class.java.name, shadowOf(map).nextStartedActivity.component!!.className)
        TestServer.preferences().isRegistrationComplete = true
        banner.performClick()
        assertEquals(RegistrationActivity::class.java.name, shadowOf(map).nextStartedActivity.component!!.className)
    }

    /** A signed-in client whose profile is saved; submitted: the chat's documents and last photo are at the server too. */
    private fun registered(phone: String, submitted: Boolean) {
        signIn(phone)
        val api = TestServer.api(TestServer.preferences())
        runBlocking {
            api.sendRegistrationSettings(UserRegistrationRequest("a@b.ru", "Анна", "Ли", "Ю"))
            if (submitted) {
                listOf("user_agreement", "contract_offer", "confidentiality_policy").forEach { api.saveClientAgreement(SaveClientAgreementRequest(it)) }
                api.saveClientImage(SaveClientImageRequest("AAAA", "selfie.jpg", true))
            }
        }
        // Signing in again after the server calls lets the code check store the flags that match
        // the new server state.
        signIn(phone)
    }

    /** The intro's sign-in button, as a signed-in user presses it: AuthorizationActivity routes on. */
    private fun signInFromTheIntro(): Activity {
        val intro = launchApp()
        intro.findViewById<View>(R.id.btn_skip).performClick()
        intro.findViewById<View>(R.id.btn_reg_login).performClick()
        // The first next is the authorization screen; the second is the screen it sends this
        // client to.
        return next(next(intro))
    }

    private fun acceptDocuments(chat: Activity) {
        chat.findViewById<View>(R.id.registration_btn_1).performClick()
        // Each document button shows only after the previous answer, in the order 1, 10, 2, 3.
        // Button 4 becoming visible means the photo step is reached.
        for (button in listOf(R.id.registration_btn_10, R.id.registration_btn_2, R.id.registration_btn_3)) {
            waitUntil { chat.findViewById<View>(button).visibility == View.VISIBLE }
            chat.findViewById<View>(button).performClick()
        }
        waitUntil { chat.findViewById<View>(R.id.registration_btn_4).visibility == View.VISIBLE }
    }

    /** Each step's button opens the system camera, which writes its picture where asked and answers OK. */
    private fun sendPhotos(chat: Activity, vararg buttons: Int) = buttons.forEach { button ->
        waitUntil { chat.findViewById<View>(button).visibility == View.VISIBLE }
        chat.findViewById<View>(button).performClick()
        // The photo button started the camera for a result; the checks below confirm it is an
        // image capture with an output Uri.
        val camera = shadowOf(chat).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // A 640×480 JPEG at quality 90 is written into the app's external pictures folder, named
        // after the last segment of the Uri the app gave.
        File(chat.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Answers OK with null data, as a camera returns after writing to EXTRA_OUTPUT.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // The button hides once its photo is taken, and the next step's button can then be
        // awaited.
        waitUntil { chat.findViewById<View>(button).visibility != View.VISIBLE }
    }

    /** The chat's row at the position, scrolled into view as the user would (the chat itself scrolls to its last row). */
    private fun row(chat: Activity, scroll: Boolean = true, position: (RecyclerView.Adapter<*>) -> Int): View {
        val list = chat.findViewById<RecyclerView>(R.id.registration_chat_rv)
        val at = position(list.adapter!!)
        if (scroll) list.scrollToPosition(at)
        // Fifty steps of 20 ms give layout a second of looper time. findViewByPosition returns
        // null for a row that is not laid out, and the !! then fails.
        repeat(50) { looper.idleFor(Duration.ofMillis(20)) }
        return list.layoutManager!!.findViewByPosition(at)!!
    }

    private fun lastRow(chat: Activity) = row(chat, scroll = false) { it.itemCount - 1 }

    /**
     * Each client is a line starting with "+", the phone and a space, so 79160000101 never matches
     * a line for 791600001011.
     */
    private fun serverLine(phone: String) = TestServer.server.clients().lines().first { it.startsWith("+$phone ") }

    /**
     * The values go to name, last name, middle name and email in that order; fewer than four
     * values throw.
     */
    private fun fill(form: Activity, vararg values: String) =
        listOf(R.id.name_et, R.id.lastname_et, R.id.middlename_et, R.id.email_et).forEachIndexed { i, id ->
            form.findViewById<EditText>(id).setText(values[i])
        }

    /** The push token the server holds for the client. */
    private fun deviceTokenAt(phone: String): String? {
        // The server keeps tokens privately, so they are reached by reflection: the field store,
        // then its method client(phone), then the field deviceToken. Renaming any of them breaks
        // this helper.
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val store = TestServer.server.field("store")!!
        val client = store.javaClass.getDeclaredMethod("client", String::class.java).apply { isAccessible = true }.invoke(store, phone)
        return client.field("deviceToken") as String?
    }
}
