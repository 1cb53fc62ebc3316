/*
 * Gets an access token and reports the outcome to every registered callback. ensureAuthorized
 * starts a run only when the shared canAuthorize flag is set. loadAccessToken either sends a
 * device token directly or waits for a SafetyNet result, and sendDeviceToken passes the value to
 * runAuthorization as an AuthorizationRequest. The request runs on an IO thread and its result
 * arrives on the main thread, where the token is saved and the subscribers are notified. Both
 * result handlers set canAuthorize back to true, so a later call can try again.
 */
package auth

import android.annotation.SuppressLint
import android.content.Context
import api.request.AuthorizationRequest
import api.request.Command
import com.foodsoul.data.ws.response.AuthorizationResponse
import com.foodsoul.domain.exception.NoInternetException
import app.prefs.SettingsPreferences
import json.JsonParams
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import safetynet.SafetyNetClient
import kotlin.random.Random

class AuthController(private val context: Context) {

    val sessionId = Random.nextInt()
    private var disposables: CompositeDisposable? = null

    companion object {
        /**
         * Lives in the companion, so every AuthController instance shares these subscriber groups,
         * and each instance's result notifies all of them.
         */
        private val authorizeGroups = ArrayList<AuthorizeList>()
        /**
         * Shared guard that lets only one authorization run at a time. ensureAuthorized clears it,
         * and both result handlers set it again.
         */
        private var canAuthorize = true

        private fun executeAuthorize(command: Command<AuthorizationResponse>, emitter: SingleEmitter<AuthorizationResponse>) {
            // Runs on the IO scheduler. Any exception from the command is reported as
            // NoInternetException after a 150 ms pause, and the early return keeps onSuccess from
            // also being called.
            val response = try {
                command.execute()
            } catch (error: Exception) {
                Thread.sleep(150L)
                emitter.onError(NoInternetException())
                return
            }
            emitter.onSuccess(response)
        }

        private fun handleAuthorizeResponse(authController: AuthController, response: AuthorizationResponse) {
            val token = response.data?.accessToken
            if (token != null) {
                SettingsPreferences.setAccessToken(token)
                authController.notifySuccess(token)
            } else authController.notifyErrors("access token is null")
            // Reset after notifying, so a response with a null token still allows a new attempt.
            canAuthorize = true
        }

        private fun handleAuthorizeError(authController: AuthController, error: Throwable) {
            canAuthorize = true
            authController.notifyErrors("access token didn't get, " + error.message)
        }

        private fun addDisposable(authController: AuthController, disposable: Disposable) {
            // Does nothing until attachDisposables has supplied a composite, so an earlier
            // subscription is not tracked.
            authController.disposables?.add(disposable)
        }
    }

    fun attachDisposables(compositeDisposable: CompositeDisposable) {
        disposables = compositeDisposable
    }

    private fun sendDeviceToken(deviceToken: String) {
        val jsonParams = JsonParams()
        jsonParams.put("device_token", deviceToken)
        val authCommand = AuthorizationRequest(jsonParams)
        runAuthorization(authCommand)
    }

    @SuppressLint("CheckResult")
    fun runAuthorization(command: Command<AuthorizationResponse>) {
        // Both handlers run on the main thread, so subscriber callbacks and the preference write
        // happen there.
        Single.create { emitter -> executeAuthorize(command, emitter) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable -> addDisposable(this, disposable) }
                .subscribe({ response -> handleAuthorizeResponse(this, response) }, { error -> handleAuthorizeError(this, error) })
    }

    fun ensureAuthorized() {
        if (canAuthorize) {
            canAuthorize = false
            loadAccessToken()
        }
    }

    private fun loadAccessToken() {
        val token = ""
        if (token.isNotEmpty()) {
            sendDeviceToken(token)
        } else {
            // The listener sends a non-empty jws as it is, otherwise a non-empty error as "Error:
            // ...", otherwise an empty string.
            SafetyNetClient.checkServicesAndAttest(context)
            SafetyNetClient.setResultListener { jws, error ->
                val result = when {
                    jws != null && jws.isNotEmpty() -> jws
                    error != null && error.isNotEmpty() -> "Error: $error"
                    else -> ""
                }
                sendDeviceToken(result)
            }
        }
    }

    private fun notifyErrors(msg: String) {
        // Iterates over copies, so a callback may add or remove subscribers safely during the
        // loop; every group is notified, not just one service's.
        authorizeGroups.toList().forEach { group ->
            group.list.toList().forEach { dataRequest ->
                dataRequest.error?.invoke(msg)
            }
        }
    }

    private fun notifySuccess(jws: String) {
        authorizeGroups.toList().forEach { group ->
            group.list.toList().forEach { dataRequest ->
                dataRequest.success?.invoke(jws)
            }
        }
    }

    fun addAuthorizeData(authorizeData: AuthorizeData, serviceId: Int) {
        // Appends to the group with a matching serviceId or creates a new group; duplicate ids are
        // not checked.
        authorizeGroups.firstOrNull { it.serviceId == serviceId }?.let { group ->
            group.list.add(authorizeData)
        } ?: authorizeGroups.add(AuthorizeList(serviceId, arrayListOf(authorizeData)))
    }

    fun removeAuthorizeData(id: Int, serviceId: Int) {
        // Removes only the first entry with this id in the matching group; a group left empty
        // stays in the list.
        authorizeGroups.forEach { group ->
            if (group.serviceId == serviceId) group.list.firstOrNull { it.id == id }?.let {
                group.list.remove(it)
            }
        }
    }
}
