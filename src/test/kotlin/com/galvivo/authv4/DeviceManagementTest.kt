package com.galvivo.authv4

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.standin.DeviceManagementRoutes
import com.galvivo.ui.HiveUiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** device management from the AuthV4 facade: subscribing by SMS, then the device list */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = [AuthV4Host.SANDBOX])
class DeviceManagementTest {
    /**
     * Starts the host before each test, so every test begins from its own setup.
     */
    @Before
    fun start() = AuthV4Host.start()

    @Test
    fun subscribingByPhoneRegistersThisDeviceAndListsIt() {
        AuthV4Host.setup()
        val player = AuthV4Host.guest().playerId
        // Screens already acted on. The lambda is called again for a screen it has seen, and each
        // screen's button must be pressed only once.
        val pressed = mutableSetOf<HiveUiActivity>()
        var wrongCodeRefused = false
        var listed = -1
        // await calls the first lambda for each screen that is shown. The second lambda starts the
        // flow and passes its result to done.
        val result: ResultAPI = AuthV4Host.await({ screen ->
            fun view(id: Int) = screen.findViewById<View>(id)
            val number = screen.findViewById<EditText>(R.id.hive_device_management_button_input_1)
            val code = screen.findViewById<EditText>(R.id.hive_device_management_button_input_2)
            val list = screen.findViewById<RecyclerView>(R.id.hive_device_management_device_list)
            when {
                // Checked before the input fields. The list screen is closed only the first time
                // it is seen.
                list != null -> { // C1: the device list, closed once seen
                    listed = list.adapter!!.itemCount
                    if (pressed.add(screen)) view(R.id.hive_device_management_button_close).performClick()
                }
                number != null -> { // A3: the number, then the code it receives (a wrong one first)
                    // The number is entered and sent only once, while the field is still empty.
                    if (number.text.isEmpty()) {
                        number.setText("1012345678")
                        view(R.id.hive_device_management_send_verification_code_button).performClick()
                    }
                    // Inbox keys end in " " plus the number (for example "+82 1012345678"). Until
                    // that SMS arrives, this call returns and waits for the next one.
                    val sms = DeviceManagementRoutes.inbox.entries.firstOrNull { it.key.endsWith(" 1012345678") }?.value ?: return@await
                    if (code.text.isEmpty() && !wrongCodeRefused) {
                        // A wrong code on purpose: the received code plus one, kept to six digits,
                        // so 123456 becomes 123457 and 999999 becomes 000000. This needs the SMS
                        // to be numeric.
                        code.setText(((sms.toInt() + 1) % 1000000).toString().padStart(6, '0'))
                        view(R.id.hive_device_management_active_button).performClick()
                    }
                    val error = screen.findViewById<TextView>(R.id.hive_device_management_error_message_2)
                    // Once the wrong code has been refused, its error text is checked and the real
                    // code is entered, only once.
                    if (!wrongCodeRefused && error.visibility == View.VISIBLE) {
                        assertEquals(screen.getString(R.string.hive_device_management_120), error.text.toString())
                        wrongCodeRefused = true
                        code.setText(sms)
                        view(R.id.hive_device_management_active_button).performClick()
                    }
                }
                // add is true only the first time a screen is seen, so each of these screens has
                // its button pressed once. Later calls match no branch.
                pressed.add(screen) -> view(R.id.hive_device_management_active_button).performClick() // A1, A2, A5-2
            }
        }) { done -> AuthV4.showDeviceManagement { done(it) } }

        assertTrue(result.toString(), result.isSuccess)
        assertTrue(wrongCodeRefused)
        // The server's record for the player, keyed by player id.
        val user = DeviceManagementRoutes.users[player]!!
        assertEquals("1012345678", user.phoneNumber)
        assertEquals(1, user.devices.size)
        // The single device registered is also the single row listed.
        assertEquals(1, listed)
    }

    @Test
    fun theNumberIsChangedWithCodesSentToTheOldAndTheNewNumber() {
        AuthV4Host.setup()
        val player = AuthV4Host.guest().playerId
        // Seeds an existing subscription. Its "82" prefix is the one seen in the inbox keys.
        DeviceManagementRoutes.users[player] = DeviceManagementRoutes.User("82", "1012345678")
        fun inbox(number: String) = DeviceManagementRoutes.inbox.entries.firstOrNull { it.key.endsWith(" $number") }?.value
        // Holds both screens and step names, so each step on the number screen runs once however
        // often the lambda is called.
        val done = mutableSetOf<Any>()
        val result: ResultAPI = AuthV4Host.await({ screen ->
            fun click(id: Int) = screen.findViewById<View>(id).performClick()
            val code = screen.findViewById<EditText>(R.id.hive_device_management_button_input_2)
            when {
                // Checked before code != null, because this screen also has the code field that is
                // used below.
                screen.findViewById<View>(R.id.hive_device_management_non_editable) != null -> { // C12: the new number, its code, the terms
                    if (done.add("number")) {
                        screen.findViewById<EditText>(R.id.hive_device_management_button_input_1).setText("1098765432")
                        click(R.id.hive_device_management_send_verification_code_button)
                    }
                    val sms = inbox("1098765432") ?: return@await
                    if (done.add("code")) {
                        code.setText(sms)
                        // The terms check box is ticked before the final button.
                        click(R.id.hive_device_management_btn_check)
                        click(R.id.hive_device_management_active_button)
                    }
                }
                // The code field on a screen without the new-number field belongs to the present
                // number.
                code != null -> if (done.add(screen)) { // C11: the code sent to the present number
                    code.setText(inbox("1012345678"))
                    click(R.id.hive_device_management_active_button)
                }
                done.add(screen) -> click(R.id.hive_device_management_active_button) // C1 "change number", C10
            }
        }) { answer -> AuthV4.showDeviceManagement { answer(it) } }

        assertTrue(result.toString(), result.isSuccess)
        assertEquals("1098765432", DeviceManagementRoutes.users[player]!!.phoneNumber)
    }

    @Test
    fun cancellingTheServiceRemovesTheNumberOnceItsCodeIsEntered() {
        AuthV4Host.setup()
        val player = AuthV4Host.guest().playerId
        DeviceManagementRoutes.users[player] = DeviceManagementRoutes.User("82", "1012345678")
        // Each screen is acted on once. The first branch swallows any repeat call for the same
        // screen.
        val done = mutableSetOf<HiveUiActivity>()
        val result: ResultAPI = AuthV4Host.await({ screen ->
            val code = screen.findViewById<EditText>(R.id.hive_device_management_button_input_2)
            when {
                !done.add(screen) -> {}
                screen.findViewById<View>(R.id.hive_device_management_device_list) != null -> // C1: "cancel the service"
                    screen.findViewById<View>(R.id.hive_device_management_cancel_button).performClick()
                code != null -> { // A4: the code sent to the number
                    // The inbox key is the prefix and the number joined by a space.
                    code.setText(DeviceManagementRoutes.inbox["+82 1012345678"])
                    screen.findViewById<View>(R.id.hive_device_management_active_button).performClick()
                }
                else -> screen.findViewById<View>(R.id.hive_device_management_active_button).performClick() // C7
            }
        }) { answer -> AuthV4.showDeviceManagement { answer(it) } }

        assertTrue(result.toString(), result.isSuccess)
        // Cancelling removes the player's record entirely.
        assertNull(DeviceManagementRoutes.users[player])
    }
}
