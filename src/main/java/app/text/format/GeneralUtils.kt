/*
 * Stateless static helpers in three groups. Int arithmetic feeds digest helper calls, map
 * insertions register XMSS^MT OIDs and parameters, and string-building shortcuts concatenate
 * values in fixed orders. None of the helpers keep state between calls. Some of the string helpers
 * build a new builder, while others append to and mutate the builder they are given.
 */
package app.text.format

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.protobuf.CodedOutputStream
import com.google.protobuf.DescriptorProtos

import java.util.HashMap
import java.util.Iterator

import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.ReflectionFactory
import kotlin.reflect.KMutableProperty1

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.crypto.digests.MD5Digest
import org.bouncycastle.crypto.digests.RIPEMD160Digest
import org.bouncycastle.math.ec.ECFieldElement
import org.bouncycastle.pqc.crypto.xmss.DefaultXMSSMTOid
import org.bouncycastle.pqc.crypto.xmss.XMSSMTParameters

object GeneralUtils {

    @JvmStatic
    fun combineFieldElements(x: ECFieldElement, y: ECFieldElement, z: ECFieldElement): ECFieldElement {
        return x.o().a(y).a(z)
    }

    /**
     * Consumes one element from the iterator, and a null element throws at !!. The
     * ClassCastException is returned, not thrown, and carries no message, so the caller must throw
     * it.
     */
    @JvmStatic
    fun castFailure(iterator: Iterator<*>): ClassCastException {
        val item = iterator.next()
        item!!.javaClass

        return ClassCastException()
    }

    /**
     * Any existing entry under the same param key is replaced.
     */
    @JvmStatic
    fun putXmssOid(
        oid: Int,
        treeDigest: String,
        map: HashMap<String, DefaultXMSSMTOid>,
        param: String,
    ) {
        map[param] = DefaultXMSSMTOid(oid, treeDigest)
    }

    /**
     * For example, heightQ=20, layers=2, offset=1 and scale=4 give 4 × 41 = 164. Int overflow
     * wraps silently.
     */
    @JvmStatic
    fun multiplyAddScale(heightQ: Int, layers: Int, offset: Int, scale: Int): Int {
        return scale * (heightQ * layers + offset)
    }

    /**
     * A duplicate param key replaces the earlier parameters.
     */
    @JvmStatic
    fun putXmssParameters(
        height: Int,
        layers: Int,
        digest: ASN1ObjectIdentifier,
        map: HashMap<Int, XMSSMTParameters>,
        param: Int,
    ) {
        map[param] = XMSSMTParameters(height, layers, digest)
    }

    @JvmStatic
    fun sumFour(
        leValue: Int,
        leCap: Int,
        value: Int,
        scale: Int,
    ): Int {
        return leValue + leCap + value + scale
    }

    /**
     * Sums the first three arguments, passes that sum with preX13 to RIPEMD160Digest.m and adds
     * tempChainBase. Every addition wraps modulo 2^32.
     */
    @JvmStatic
    fun mixWithDigestTriple(
        stepState: Int,
        chPrev: Int,
        chCurr: Int,
        preX13: Int,
        tempChainBase: Int,
    ): Int {
        return RIPEMD160Digest.m(stepState + chPrev + chCurr, preX13) + tempChainBase
    }

    /**
     * Adds chPrev and preH9, passes the sum with preQ to RIPEMD160Digest.m and adds valueX, with
     * the additions wrapping.
     */
    @JvmStatic
    fun offsetDigestMix(
        chPrev: Int,
        preH9: Int,
        preQ: Int,
        valueX: Int,
    ): Int {
        return RIPEMD160Digest.m(chPrev + preH9, preQ) + valueX
    }

    /**
     * Adds the first three arguments, passes the sum with remaining to MD5Digest.p and adds
     * originalBytesLE, with the additions wrapping.
     */
    @JvmStatic
    fun hashOffset(
        uint32SizeNoTag: Int,
        i3: Int,
        i4: Int,
        remaining: Int,
        originalBytesLE: Int,
    ): Int {
        return MD5Digest.p(uint32SizeNoTag + i3 + i4, remaining) + originalBytesLE
    }

    /**
     * The protobuf varint size is 1 to 5 bytes, and a negative value counts as unsigned, giving 5.
     * For example, (300, 1, 2, 3) gives 2 + 6 = 8.
     */
    @JvmStatic
    fun uInt32SizeSum(
        sizeNoTag: Int,
        intValue: Int,
        modeValue: Int,
        navIconResId: Int,
    ): Int {
        return CodedOutputStream.computeUInt32SizeNoTag(sizeNoTag) + intValue + modeValue + navIconResId
    }

    /**
     * For example, (10, 4, 0.5, 2) gives 6 × 0.5 + 2 = 5.
     */
    @JvmStatic
    fun scaleDifference(webMacOffset: Float, webMacLength: Float, factor: Float, minimumChartSpace: Float): Float {
        return (webMacOffset - webMacLength) * factor + minimumChartSpace
    }

    /**
     * Indexes the message types of descriptor.proto's own file descriptor. An out-of-range index
     * throws IndexOutOfBoundsException.
     */
    @JvmStatic
    fun getMessageType(index: Int): Any {
        return DescriptorProtos.getDescriptor().messageTypes[index]
    }

    @JvmStatic
    fun mutablePropertyRef(
        initializerHandle: String,
        instanceHandle: String,
        reflectionFactory: ReflectionFactory,
    ): KMutableProperty1<*, *> {
        return reflectionFactory.mutableProperty1(MutablePropertyReference1Impl(initializerHandle, instanceHandle))
    }

    /**
     * Returns null when the key is absent.
     */
    @JvmStatic
    fun getBundleValue(
        bundle: Bundle,
        bundleName: String,
        checkedValue: String,
        checkedValueName: String,
        key: String,
    ): Any? {
        return bundle.get(key)
    }

    /**
     * The prefix goes first: ("ab", "x") returns "xab". The passed builder is left unchanged.
     */
    @JvmStatic
    fun prependBuilder(nativeHandlePointerSuffix: StringBuilder, nativeHandlePointer: String): String {
        return StringBuilder(nativeHandlePointer).append(nativeHandlePointerSuffix).toString()
    }

    @JvmStatic
    fun appendInt(nativeHandlePointerSuffixIntValue: Int, nativeHandlePointer: String): String {
        return StringBuilder(nativeHandlePointer).append(nativeHandlePointerSuffixIntValue).toString()
    }

    /**
     * Unlike prependBuilder, this mutates the given builder, so its contents grow with each call.
     */
    @JvmStatic
    fun appendTwo(nativeHandlePointerSuffix: StringBuilder, nativeHandlePointer: String, second: String): String {
        nativeHandlePointerSuffix.append(nativeHandlePointer)
        nativeHandlePointerSuffix.append(second)
        return nativeHandlePointerSuffix.toString()
    }

    /**
     * The order is suffix, then pointer: ("a", "b") gives a builder holding "ab".
     */
    @JvmStatic
    fun newBuilderPair(nativeHandlePointerSuffix: String, nativeHandlePointer: String): StringBuilder {
        return StringBuilder().append(nativeHandlePointerSuffix).append(nativeHandlePointer)
    }

    @JvmStatic
    fun newBuilder(nativeHandlePointerSuffixIntValue: String): StringBuilder {
        return StringBuilder().append(nativeHandlePointerSuffixIntValue)
    }

    /**
     * Appends to and mutates the passed builder, and returns the whole accumulated text.
     */
    @JvmStatic
    fun appendViewValue(
        layoutManager: RecyclerView,
        exception: StringBuilder,
    ): String {
        exception.append(layoutManager.C())
        return exception.toString()
    }

    /**
     * Mutates the passed builder: with "n=" already inside, (5, "px") returns "n=5px".
     */
    @JvmStatic
    fun appendLongAndString(
        spanCount: Long,
        ghostViewHolder: String,
        exception: StringBuilder,
    ): String {
        exception.append(spanCount)
        exception.append(ghostViewHolder)
        return exception.toString()
    }

    /**
     * Mutates the passed builder. For example, "x" with (3, ';') returns "x3;".
     */
    @JvmStatic
    fun appendIntAndChar(exception: StringBuilder, spanCount: Int, recycler: Char): String {
        exception.append(spanCount)
        exception.append(recycler)
        return exception.toString()
    }

    /**
     * For example, ("pos ", 3, ")") gives a builder holding "pos 3)".
     */
    @JvmStatic
    fun buildWithInt(
        nativeHandlePointerSuffixIntValue: String,
        ghostViewHolder: Int,
        end: String,
    ): StringBuilder {
        return StringBuilder(nativeHandlePointerSuffixIntValue).append(ghostViewHolder).append(end)
    }

    @JvmStatic
    fun buildThree(
        window: String,
        stickyBox: String,
        outBounds: String,
    ): StringBuilder {
        return StringBuilder(window).append(stickyBox).append(outBounds)
    }

    @JvmStatic
    fun buildFive(
        nativeHandlePointerSuffixIntValue: String,
        infoDel: String,
        spanIndex: String,
        prev: String,
        entryLength: String,
    ): StringBuilder {
        return StringBuilder(nativeHandlePointerSuffixIntValue).append(infoDel).append(spanIndex).append(prev)
            .append(entryLength)
    }

    /**
     * The fragment is rendered through its toString().
     */
    @JvmStatic
    fun concatFragment(nativeHandlePointer: String, fm: Fragment, nativeHandlePointerSuffix: String): String {
        return StringBuilder(nativeHandlePointer).append(fm).append(nativeHandlePointerSuffix).toString()
    }

    /**
     * end comes before window, so ("a", "b") returns "ab".
     */
    @JvmStatic
    fun concat(end: String, window: String): String {
        return end + window
    }

    @JvmStatic
    fun concatLong(nativeHandlePointerSuffixIntValue: String, ghostViewHolder: Long): String {
        return StringBuilder(nativeHandlePointerSuffixIntValue).append(ghostViewHolder).toString()
    }

}
