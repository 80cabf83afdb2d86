// Stand-in for the Peaq SDK client (not on Maven Central). The chain node behind it is a server that can't be
// had, so the chain is kept in memory for the process, shared by every Peaq object: the DID attributes (by
// name, with the address of the account that wrote them) and the machine data hashes (by account). Each
// accepted write makes a block, whose hash is blake2b-256 of the previous block hash and the write; refused
// writes report an error instead. Accounts are the SS58 addresses PeaqUtils derives from a mnemonic.
package com.silencio.peaq

import com.silencio.peaq.model.DIDData
import com.silencio.peaq.utils.PeaqUtils
import dev.sublab.encrypting.keys.KeyPair
import dev.sublab.sr25519.sr25519
import io.cydeto.substrate_sdk_android.wsrpc.response.RpcResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.web3j.crypto.Hash
import org.web3j.utils.Numeric

/** [endpoint] names the node and [seed] the default account; the in-memory chain needs neither. */
class Peaq(endpoint: String, seed: String) {

    /** Writes a new DID attribute [name] of the [seed]'s account. */
    fun createDid(seed: String, name: String, value: String): Flow<DIDData> = writeAttribute(seed, name, value, true)

    /** Replaces the value of the [seed]'s account's DID attribute [name]. */
    fun updateDidAttribute(seed: String, name: String, value: String): Flow<DIDData> =
        writeAttribute(seed, name, value, false)

    /** Removes the [seed]'s account's DID attribute [name]. */
    fun removeDidAttribute(seed: String, name: String): Flow<DIDData> = writeAttribute(seed, name, null, false)

    /** The value of DID attribute [name], null when there is none. */
    fun readDidAttribute(name: String): String? = synchronized(Chain) { Chain.attributes[name]?.value }

    /**
     * Stores [payload] as a data hash of the [seed]'s account when [signature] (hex) is the account key's
     * signature of its UTF-8 bytes. The result is the block hash.
     */
    fun storeMachineDataHash(payload: String, signature: String, seed: String): RpcResponse {
        val keyPair = KeyPair.Factory.sr25519().generate(seed)
        val account = PeaqUtils.getPublicPrivateKeyAddressFromMachineSeed(seed).third
        val signed = keyPair.verify(payload.toByteArray(), Numeric.hexStringToByteArray(signature))
        synchronized(Chain) {
            val id = ++Chain.requests
            if (!signed) {
                return RpcResponse(id, null, "Bad signature")
            }
            Chain.dataHashes.getOrPut(account) { mutableListOf() }.add(payload)
            return RpcResponse(id, Chain.newBlock("storeMachineDataHash", account, payload), null)
        }
    }

    private fun writeAttribute(seed: String, name: String, value: String?, create: Boolean): Flow<DIDData> = flow {
        val account = PeaqUtils.getPublicPrivateKeyAddressFromMachineSeed(seed).third
        val result = synchronized(Chain) {
            val current = Chain.attributes[name]
            when {
                create && current != null -> DIDData(null, "DID attribute already exists: $name")
                !create && current == null -> DIDData(null, "DID attribute not found: $name")
                current != null && current.account != account -> DIDData(null, "DID attribute $name belongs to another account")
                else -> {
                    if (value == null) Chain.attributes.remove(name) else Chain.attributes[name] = Attribute(account, value)
                    DIDData(Chain.newBlock(if (create) "addAttribute" else if (value == null) "removeAttribute" else "updateAttribute", account, name, value ?: ""), null)
                }
            }
        }
        emit(result)
    }

    private class Attribute(val account: String, val value: String)

    private object Chain {
        val attributes = HashMap<String, Attribute>()
        val dataHashes = HashMap<String, MutableList<String>>()
        var requests = 0
        private var head = ByteArray(32)

        /** Appends a block holding the call and returns its hash as 0x-hex. */
        fun newBlock(vararg call: String): String {
            head = Hash.blake2b256(head + call.joinToString("\u0000").toByteArray())
            return Numeric.toHexString(head)
        }
    }
}
