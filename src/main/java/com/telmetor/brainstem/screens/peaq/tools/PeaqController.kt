/*
 * Registers a device with peaq. createDidForDevice clears the ready mark, makes wallets where
 * asked or missing, and gets an email signature from the sign service. It then builds a DID
 * document and writes it on chain through CreateDidForDeviceOperation, and finally stores the
 * operation name as a task. All progress goes into PeaqRepository state: machWallet and
 * liftOffIdHash are read from it on every use, so the tag and token uploads need a lift-off id
 * already in state. unregisterEmail takes the REMOVE path, using an empty document.
 */
package com.telmetor.brainstem.screens.peaq.tools

import android.util.Log
import com.silencio.peaq.Peaq
import com.telmetor.brainstem.R
import com.telmetor.brainstem.app.BrainstemApplication
import com.telmetor.brainstem.common.URLs
import io.norlalin.did.Document
import io.norlalin.did.Service
import io.norlalin.did.VerificationMethod
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/***
 * Registers the device's email with peaq: the machine wallet's DID document (with the email signature
 * of the sign service) is written on chain, the lift-off data is stored and the tasks are registered.
 */
class PeaqController(private val repo: PeaqRepository) {

    /**
     * Only REMOVE is handled apart; the other three go to createDidForDevice, and their enum name
     * is stored as the task tag.
     */
    enum class DidOperation { CREATE, UPDATE, UPDATE_ATTRIBUTE, REMOVE }

    /**
     * These are getters, not stored values, so each access reads the current resources and base
     * URL.
     */
    private val app get() = BrainstemApplication.getInstance()
    val endpoint: String get() = app.getString(R.string.peaq_endpoint)
    private val serviceUrl get() = URLs.baseUrl.trimEnd('/')
    private val apiKey get() = app.getString(R.string.peaq_api_key)
    private val projectApiKey get() = app.getString(R.string.peaq_project_api_key)

    /**
     * Throws IllegalStateException "No machine wallet" whenever state has none at the time of
     * access.
     */
    private val machWallet get() = checkNotNull(repo.currentState.machWallet) { "No machine wallet" }

    suspend fun performOperation(deviceId: String, email: String?, operation: DidOperation,
                                 newUserWallet: Boolean, newMachWallet: Boolean) {
        // REMOVE ignores deviceId, email and both wallet flags.
        if (operation == DidOperation.REMOVE) unregisterEmail()
        else createDidForDevice(deviceId, email, operation, newUserWallet, newMachWallet)
    }

    suspend fun createDidForDevice(deviceId: String, email: String?, operation: DidOperation,
                                   newUserWallet: Boolean, newMachWallet: Boolean) {
        // An exception from any later step ends the method before CreateDidForDeviceMarkReady is
        // applied at the end.
        repo.updateState(CreateDidForDeviceClearReady)
        // state is a snapshot from before the wallet updates, so the null checks below see the
        // wallets as they were on entry.
        val state = repo.currentState
        if (newUserWallet || state.userWallet == null)
            repo.updateState(CreateDidForDeviceSetTriad(PeaqUtilities.generateWalletTriad()))
        if (newMachWallet || state.machWallet == null)
            repo.updateState(CreateDidForDeviceSetPendingTriad(PeaqUtilities.generateWalletTriad()))

        val emailRef = Ref.ObjectRef<String?>()
        // The email argument wins and state's inputEmail is the fallback; when both are null, no
        // email update is made.
        emailRef.element = email ?: state.inputEmail
        emailRef.element?.let { repo.updateState(CreateDidForDeviceSetEmail(this, it)) }

        val didRef = Ref.ObjectRef<String?>()
        didRef.element = PeaqUtilities.retryUponTimeout("createEmailSignature") {
            CreateDidForDeviceEmailSignature(this).run()
        }
        // The result of the signature step is kept in didRef, and that same box goes into state.
        repo.updateState(CreateDidForDeviceSetDid(didRef))

        // machWallet is read here, so a missing machine wallet throws now even though the Peaq
        // instance is built later. The document step and the operation step share this one lazy
        // instance.
        val peaqLazy = lazy(CreateDidForDevicePeaqInstance(this, machWallet))
        val document = CreateDidForDeviceDocument(this, deviceId, emailRef, peaqLazy).run()
        PeaqUtilities.retryUponTimeout("createMachineLiftOffID") {
            CreateDidForDeviceOperation(this, document, operation, peaqLazy).run()
        }
        PeaqUtilities.runSingleAttempt("storeLiftOffCampaignTags") {
            storeLiftOffCampaignTags(listOf(operation.name))
        }
        repo.updateState(CreateDidForDeviceMarkReady)
    }

    suspend fun unregisterEmail() {
        val peaqLazy = lazy(RemoveDidPeaqInstance(this, machWallet))
        PeaqUtilities.retryUponTimeout("unregisterEmail") {
            // The removal step receives an empty Document.
            RemoveDidAction(this, Document.newBuilder().build(), peaqLazy).run()
        }
        repo.updateState(CreateDidForDeviceClearEmailAndReady)
    }

    /** Stores a record's token ids as tasks of the registered lift-off. */
    suspend fun uploadTokenIds(tokenIds: List<String>) {
        PeaqUtilities.runSingleAttempt("uploadTokenIds") { storeLiftOffCampaignTags(tokenIds) }
    }

    /** The sign service's signature of the input email and the machine address. */
    suspend fun createEmailSignature(): String {
        val data = mapOf("email" to repo.currentState.inputEmail, "address" to machWallet.address)
        val headers = mapOf("APIKEY" to apiKey, "P-APIKEY" to projectApiKey)
        val (signature, error) = PeaqUtilities.createEmailSignatureByRequest(data, serviceUrl, headers)
        // A null signature becomes an IOException carrying the returned error text, which the
        // caller's retry wrapper receives.
        return signature ?: throw IOException(error)
    }

    suspend fun createDidDocumentForDevice(peaq: Peaq, deviceId: String, email: String?): Document {
        val state = repo.currentState
        // E.g. machine address 5Abc gives the DID did:peaq:5Abc and the key id
        // did:peaq:5Abc#keys-1.
        val did = "did:peaq:${machWallet.address}"
        val keyId = "$did#keys-1"
        // The controller is the user wallet's DID; checkNotNull throws if no user wallet is in
        // state.
        val builder = Document.newBuilder()
            .setId(did)
            .setController("did:peaq:${checkNotNull(state.userWallet).address}")
            .addVerificationMethods(
                VerificationMethod.newBuilder().setId(keyId).setType("Sr25519VerificationKey2020")
                    .setController(did).setPublicKeyMultibase(machWallet.publicKey).build()
            )
            .addAuthentications(keyId)
            .addServices(Service.newBuilder().setId("$did#deviceId").setType("deviceId").setData(deviceId).build())
        // Without an email the document carries no email signature.
        if (email != null && state.emailSignature != null) {
            builder.addServices(
                Service.newBuilder().setId("$did#emailSignature").setType("emailSignature")
                    .setData(state.emailSignature).build()
            )
        }
        return builder.build()
    }

    /** Writes the DID operation on chain; the block hash becomes the lift-off id. */
    suspend fun createMachineLiftOffID(peaq: Peaq, document: Document, operation: DidOperation) {
        val (inBlock, error) = createDidAndWaitForResult(operation, peaq, machWallet, document, DID_TIMEOUT_MS)
        if (inBlock != null) {
            // On success the in-block hash goes into state; on failure the error is stored in
            // state and also thrown.
            repo.updateState(CreateMachineLiftOffIdSuccess(inBlock))
        } else {
            val message = error ?: "unknown error"
            repo.updateState(CreateMachineLiftOffIdError(message))
            throw IllegalStateException("Error creating LiftOffID: $message")
        }
    }

    /** (in-block hash, error); (null, "timeout") when no result comes within [timeoutMs]. */
    suspend fun createDidAndWaitForResult(operation: DidOperation, peaq: Peaq, triad: WalletTriad,
                                          document: Document, timeoutMs: Long): Pair<String?, String?> =
        coroutineScope {
            val timestamp = System.currentTimeMillis()
            val deferred = CompletableDeferred<Pair<String?, String?>>()
            // The job fills deferred while this call waits. coroutineScope returns only after all
            // its children finish, so without the cancel below, a job still waiting would hold the
            // call past the timeout.
            val job = launch {
                CreateDidAndWaitForResultJob(operation, peaq, triad, this@PeaqController, document, deferred).run()
            }
            // On timeout withTimeoutOrNull gives null, mapped to (null, "timeout"); with
            // DID_TIMEOUT_MS a result arriving after 30 s is dropped.
            val result = withTimeoutOrNull(timeoutMs) { CreateDidAndWaitForResultAwait(deferred).run() }
                ?: Pair(null, "timeout")
            job.cancel()
            Log.d(TAG, "$operation took ${System.currentTimeMillis() - timestamp} ms: $result")
            result
        }

    /** Stores the task [tag] of the machine's lift-off with the data service; returns the stored item type. */
    suspend fun registerTaskCompletion(tag: String, items: List<Any>): String {
        // liftOffIdHash is put in the map as it is, even when null.
        val data = mapOf(
            "item_type" to tag,
            "items" to items,
            "address" to machWallet.address,
            "lift_off_id" to repo.currentState.liftOffIdHash
        )
        return PeaqUtilities.registerTaskCompletion(data, apiKey, projectApiKey, serviceUrl)
    }

    /** For each item: the machine's signature of [liftOffId] and its hash go on chain and the item is registered. */
    suspend fun storeLiftOffSeries(liftOffId: String, items: List<String>) {
        // One machine triad and one Peaq instance serve every item in the loop.
        val triad = machWallet
        val peaq = Peaq(endpoint, triad.seed)
        for (item in items) {
            val signature = StoreLiftOffSeriesSignature(this, triad, liftOffId).run()
            val response = StoreLiftOffSeriesStoreHash(peaq, liftOffId, signature, triad).run()
            // An error response stops the loop: items already handled stay stored, and later ones
            // are not tried.
            if (response.error != null) throw IOException("storeMachineDataHash: ${response.error}")
            StoreLiftOffSeriesRegisterTask(this, item, items).run()
        }
    }

    suspend fun storeLiftOffCampaignTags(tags: List<String>) {
        // Throws IllegalStateException "No lift-off id" until a lift-off id is in state.
        val liftOffId = checkNotNull(repo.currentState.liftOffIdHash) { "No lift-off id" }
        storeLiftOffSeries(liftOffId, tags)
    }

    companion object {
        private const val TAG = "PeaqController"
        private const val DID_TIMEOUT_MS = 30_000L
    }
}
