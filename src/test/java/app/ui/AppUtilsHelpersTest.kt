/*
 * Runs the helpers of AppUtils.kt under Robolectric, one test per group: safe-parcel field
 * readers, coroutine context operations, a lazy sequence iterator, type utilities over compiler
 * descriptors and protobuf metadata, and small checks, logging, theme, font and window hooks. Each
 * test builds real input, calls the helper and asserts the normal result. Where a helper has an
 * error path, the test also asserts the exact exception or message.
 */
package app.ui

import android.content.res.Configuration
import android.os.Parcel
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import app.cashout.ContextFoldFunction
import app.parcel.ParcelFormatException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import org.jetbrains.kotlin.builtins.DefaultBuiltIns
import org.jetbrains.kotlin.descriptors.SourceElement
import org.jetbrains.kotlin.descriptors.TypeParameterDescriptor
import org.jetbrains.kotlin.descriptors.annotations.Annotations
import org.jetbrains.kotlin.descriptors.impl.TypeParameterDescriptorImpl
import org.jetbrains.kotlin.metadata.ProtoBuf
import org.jetbrains.kotlin.metadata.deserialization.NameResolverImpl
import org.jetbrains.kotlin.metadata.deserialization.TypeTable
import org.jetbrains.kotlin.metadata.jvm.JvmProtoBuf
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.storage.LockBasedStorageManager
import org.jetbrains.kotlin.types.KotlinTypeFactory
import org.jetbrains.kotlin.types.TypeAttributes
import org.jetbrains.kotlin.types.TypeProjectionImpl
import org.jetbrains.kotlin.types.Variance
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

// The helper groups of AppUtils.kt on real input, with the error paths their comments name.
@RunWith(RobolectricTestRunner::class)
class AppUtilsHelpersTest {
    /**
     * Writes the given ints and rewinds to position 0, so the helper under test reads them from
     * the start; the malformed inputs below are built this way.
     */
    private fun parcel(vararg ints: Int) = Parcel.obtain().apply { ints.forEach { writeInt(it) }; setDataPosition(0) }

    @Test
    fun safeParcelFieldsReadInOrderAndBadInputThrows() {
        val p = Parcel.obtain()
        // A field header packs a size in its high 16 bits and a field id in its low 16; a high
        // half of all ones means the size follows as its own int. The object header uses that long
        // form, with a 0 size at offset 4 that is patched below.
        p.writeInt(-0x10000 or 0x4f45); p.writeInt(0)
        // Field 2, inline size 4, holds 7, which readBoolean reads as true.
        p.writeInt((4 shl 16) or 2); p.writeInt(7)
        // Field 3, inline size 8, holds the long 5 at offsets 20 to 27.
        p.writeInt((8 shl 16) or 3); p.writeLong(5L)
        // Field 4 uses the long form: its header is at offset 28, its size at 32 (patched below)
        // and the string body starts at 36.
        p.writeInt(-0x10000 or 4); p.writeInt(0); p.writeString("hi")
        val stringEnd = p.dataPosition()
        // No typed reader takes field 9, so skipUnknownField must step over its 4-byte body.
        p.writeInt((4 shl 16) or 9); p.writeInt(1)
        val objectEnd = p.dataPosition()
        // The object size counts only the bytes after the header and size ints, so it is objectEnd
        // minus 8.
        p.setDataPosition(4); p.writeInt(objectEnd - 8)
        // The string field's size runs from 36, where its body starts, to stringEnd.
        p.setDataPosition(32); p.writeInt(stringEnd - 36)
        p.setDataPosition(0)
        // readHeaderSize returns where the object ends: 8 plus the patched size, which is
        // objectEnd.
        assertEquals(objectEnd, p.readHeaderSize())
        // Each reader is handed the header that readInt has just taken, so the fields must be read
        // in the order they were written.
        assertTrue(p.readBoolean(p.readInt()))
        assertEquals(5L, p.readLong(p.readInt()))
        assertEquals("hi", p.readString(p.readInt()))
        p.skipUnknownField(p.readInt())
        // Once field 9 is skipped the position equals objectEnd, so the end check passes.
        p.validateParcelEnd(objectEnd)

        val bad = ParcelFormatException::class.java
        // The low 16 bits are not the object id, so the header is rejected; the message gives the
        // position after the header and the parcel size.
        assertEquals("Expected object header. Got 0x41234 Parcel: pos=4 size=8", assertThrows(bad) { parcel(0x41234, 0).readHeaderSize() }.message)
        // Here the low half matches and the inline size is 0x20: start 4 plus 32 gives end 36,
        // which lies past the parcel's 8 bytes.
        assertTrue(assertThrows(bad) { parcel(0x204f45, 0).readHeaderSize() }.message!!.startsWith("Size read is invalid start=4 end=36"))
        // A header that claims an 8-byte body is refused by the 4-byte int reader.
        assertThrows(bad) { parcel(0).readInt((8 shl 16) or 2) }
        // At position 0 the parcel is not at the given end 4, so validation fails.
        assertThrows(bad) { parcel(0).validateParcelEnd(4) }
    }

    @Test
    fun coroutineContextOperationsKeepTheInterceptorOutermost() {
        val name = CoroutineName("n")
        val job = Job()
        // Although the dispatcher is added last, fold visits the name, then the job, then the
        // dispatcher; the interceptor stays outermost.
        val context = plusContext(name + job, Dispatchers.Unconfined)
        val elements = context.fold(listOf<CoroutineContext.Element>()) { acc, e -> acc + e }
        assertEquals(listOf(name, job, Dispatchers.Unconfined), elements)
        @Suppress("UNCHECKED_CAST")
        val text = context.fold("", ContextFoldFunction(3) as (String, CoroutineContext.Element) -> String)
        assertEquals("CoroutineName(n), $job, Dispatchers.Unconfined", text)
        assertSame(name, name.getElementOrNull(CoroutineName))
        // Removing an element's own key leaves the empty context; removing any other key returns
        // the element itself.
        assertSame(EmptyCoroutineContext, name.minusKeyElement(CoroutineName))
        assertSame(name, name.minusKeyElement(Job))
        // applyOperation runs the operation once, on the initial value and the single element.
        assertEquals("xCoroutineName(n)", name.applyOperation("x") { acc, e -> acc + e })
    }

    @Test
    fun sequenceIteratorYieldsLazilyInOrderAndEnds() {
        val log = mutableListOf<String>()
        // The block runs only while values are pulled: nothing is logged before the first next,
        // and end is logged only once hasNext looks past the last value.
        val it = buildSequenceIterator<Int> { log += "start"; yield(1); yieldAll(listOf(2, 3)); log += "end" }
        assertTrue(log.isEmpty())
        assertEquals(1, it.next())
        assertEquals(listOf("start"), log)
        assertEquals(listOf(2, 3), listOf(it.next(), it.next()))
        assertFalse(it.hasNext())
        assertEquals(listOf("start", "end"), log)
        // An exhausted iterator throws instead of returning null.
        assertThrows(NoSuchElementException::class.java) { it.next() }
    }

    @Test
    fun typeUtilitiesOverCompilerDescriptors() {
        val builtIns = DefaultBuiltIns.Instance
        fun param(name: String, variance: Variance = Variance.INVARIANT) = TypeParameterDescriptorImpl.createForFurtherModification(
            builtIns.any, Annotations.EMPTY, false, variance, Name.identifier(name), 0, SourceElement.NO_SOURCE, LockBasedStorageManager.NO_LOCKS,
        )
        // U has only the Any bound. T gets Comparable<T>, Comparable<U> and Number in that order,
        // so its bounds mention both T itself and U.
        val u = param("U").apply { addUpperBound(builtIns.anyType); setInitialized() }
        val t = param("T")
        fun comparable(p: TypeParameterDescriptor) =
            KotlinTypeFactory.simpleNotNullType(TypeAttributes.Empty, builtIns.comparable, listOf(TypeProjectionImpl(p.defaultType)))
        val comparableOfT = comparable(t)
        listOf(comparableOfT, comparable(u), builtIns.numberType).forEach(t::addUpperBound); t.setInitialized()

        assertTrue(typeParameterBoundsContainDefault(t, builtIns.numberType.constructor, 2))
        assertFalse(typeParameterBoundsContainDefault(t, builtIns.numberType.constructor, 0))
        assertTrue(comparableOfT.containsTypeParameter(t.typeConstructor, null))
        val refs = LinkedHashSet<TypeParameterDescriptor>()
        // Walking T's bounds collects the other type parameters they mention: U is found, and T
        // itself is not added.
        collectTypeParameterRefs(t.defaultType, t.defaultType, refs, null)
        assertEquals(setOf(u), refs)
        // Number comes back even though both Comparable bounds precede it.
        assertEquals(builtIns.numberType, t.getFirstClassUpperBound())
        // The single argument T of Comparable<T> becomes a star projection.
        assertTrue(comparableOfT.replaceArgumentsWithStarProjections().arguments.single().isStarProjection)
        // An out projection on a parameter that is itself declared out comes back as INVARIANT.
        assertEquals(Variance.INVARIANT, createVarianceProjection(builtIns.stringType, Variance.OUT_VARIANCE, param("O", Variance.OUT_VARIANCE)).projectionKind)

        // After the prefix, a leading run of capitals is lowercased except the one that starts the
        // next word, so URLValue gives urlValue.
        assertEquals("urlValue", decapitalizeWithPrefix(Name.identifier("getURLValue"), "get", null, 12)?.asString())
        // With a replacement prefix the rest keeps its case and gets the new prefix in front, so
        // getName gives setName.
        assertEquals("setName", decapitalizeWithPrefix(Name.identifier("getName"), "get", "set", 4)?.asString())
        // If the letter after the prefix is lowercase, the result is null.
        assertNull(decapitalizeWithPrefix(Name.identifier("getx"), "get", null, 12))

        // String-table indices 0, 1 and 2 name the property, the synthetic method and its
        // descriptor.
        val strings = ProtoBuf.StringTable.newBuilder().addString("x").addString("getX\$annotations").addString("()V").build()
        val names = NameResolverImpl(strings, ProtoBuf.QualifiedNameTable.getDefaultInstance())
        val signature = JvmProtoBuf.JvmPropertySignature.newBuilder()
            .setSyntheticMethod(JvmProtoBuf.JvmMethodSignature.newBuilder().setName(1).setDesc(2)).build()
        val property = ProtoBuf.Property.newBuilder().setName(0).setExtension(JvmProtoBuf.propertySignature, signature).build()
        val types = TypeTable(ProtoBuf.TypeTable.getDefaultInstance())
        // The signature is the synthetic method's name followed by its descriptor.
        assertEquals("getX\$annotations()V", loadPropertySignatureDefault(property, names, types, 8)!!.signature)
        // A property without the JVM signature extension gives null.
        assertNull(loadPropertySignatureDefault(ProtoBuf.Property.newBuilder().setName(0).build(), names, types, 8))
    }

    @Test
    fun smallChecksAndHooks() {
        val npe = NullPointerException::class.java
        // A null key is reported first, even when the value is null too.
        assertEquals("null key in entry: null=null", assertThrows(npe) { checkEntry(null, null) }.message)
        assertEquals("null value in entry: k=null", assertThrows(npe) { checkEntry("k", null) }.message)
        // An end index equal to the size passes; one past it throws.
        checkToIndex(3, 3)
        assertThrows(IndexOutOfBoundsException::class.java) { checkToIndex(4, 3) }
        // 0xBF has the high bits 10 of a UTF-8 continuation byte, so it counts as trailing; 0xC3
        // does not.
        assertFalse(0xBF.toByte().isNotTrailingByte())
        assertTrue(0xC3.toByte().isNotTrailingByte())
        val error = IllegalStateException("e")
        // Adding a throwable to its own suppressed list is skipped instead of throwing; a
        // different throwable is added.
        error.addSuppressedSafely(error)
        error.addSuppressedSafely(RuntimeException("r"))
        assertEquals(listOf("r"), error.suppressed.map { it.message })
        // lazySoft refuses a missing initializer; with one, invoking the result computes the
        // value.
        assertThrows(IllegalArgumentException::class.java) { lazySoft<String>(null, null) }
        assertEquals("v", lazySoft(null) { "v" }.invoke())
        // A missing class gives null rather than an exception.
        assertNull(loadClassOrNull(javaClass.classLoader, "no.such.Cls"))

        // The loader is null until the loader thread has a context class loader; once one is set,
        // that loader is returned. The thread is interrupted at the end.
        assertNull(getDynamiteClassLoader())
        assertEquals("GmsDynamite", loaderThread!!.name)
        loaderThread!!.contextClassLoader = javaClass.classLoader
        assertSame(javaClass.classLoader, getDynamiteClassLoader())
        loaderThread!!.interrupt()

        ShadowLog.setLoggable("TRuntime.t", Log.DEBUG)
        // These helpers log under the tag with TRuntime. in front. The debug message is formatted
        // with its arguments, so n=%d with 5 gives n=5, and an error with no throwable is still
        // logged.
        logDebug("t", "n=%d", 5)
        logError("t", "bad", null)
        assertEquals(listOf("n=5", "bad"), ShadowLog.getLogsForTag("TRuntime.t").map { it.msg })

        val context = RuntimeEnvironment.getApplication()
        // An attribute that the theme defines resolves to a resource id; fromXDelta is not set by
        // the theme, so -1 comes back.
        assertTrue(context.themeResourceId(android.R.attr.activityOpenEnterAnimation) != -1)
        assertEquals(-1, context.themeResourceId(android.R.attr.fromXDelta))
        val bold = Configuration(context.resources.configuration).apply { fontWeightAdjustment = 300 }
        // The resolver's interceptor takes its font weight adjustment from the configuration of
        // the context it was given.
        assertEquals(300, createFontResolver(context.createConfigurationContext(bold)).interceptor.fontWeightAdjustment)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The decor fits system windows until setDecorFitsSystemWindows turns this off.
        assertTrue(activity.window.decorFitsSystemWindows())
        setDecorFitsSystemWindows(activity.window, false)
        assertFalse(activity.window.decorFitsSystemWindows())
        val parent = FrameLayout(activity)
        val child = View(activity).also { parent.addView(it) }
        // The owner set on the parent is found from the child by looking up the view tree; after
        // it is cleared on the parent, the lookup returns null.
        parent.setSavedStateOwner(activity)
        assertSame(activity, child.findSavedStateOwner())
        parent.setSavedStateOwner(null)
        assertNull(child.findSavedStateOwner())
    }
}
