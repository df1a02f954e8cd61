/*
 * Gathers helpers for several layers in one place: bounds-checked reading of length-prefixed
 * Parcel fields, Kotlin type-descriptor walks over type arguments and upper bounds,
 * coroutine-context element helpers, logging and class-loading helpers, and the Compose screens of
 * a tower-stacking game plus a WebView host. The game screen drawMainScreen owns every piece of
 * game state in remembered holders and hands those holders to its drawing, tap, cash-out and reset
 * handlers. drawGameStatus and its button composables receive only plain values and callbacks.
 * Each Parcel reader follows one order: readSize decodes the length from the header, the value is
 * read, and the position is then set to start plus size.
 */
@file:JvmName("AppUtils")

package app.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.savedstate.SavedStateRegistryOwner
import com.fenbera.tower.rush5.R
import app.cashout.MinimumSizeAction
import app.cashout.BoundedSizeAction
import app.cashout.CanvasDrawer
import app.cashout.CashOutAction
import app.cashout.VariantAction
import app.cashout.ContextFoldFunction
import app.cashout.MinimumOffsetAction
import app.cashout.GameState
import app.cashout.GraphicsScaleBlock
import app.cashout.FloorData
import app.cashout.OpenValidationActivityAction
import app.cashout.ScaleLayerBlock
import app.cashout.RegistrationWebViewClient
import app.cashout.ResetAction
import app.cashout.ShakeLayer
import app.cashout.TapHandler
import app.cashout.StartupMode
import app.common.ResultDialog
import app.common.isUpperCaseCharAt
import app.common.toLowerCaseAsciiOnly
import app.parcel.ParcelFormatException
import app.reflection.SuppressedMethodHolder
import app.sdk.SdkVersionInfo
import app.sequences.CapturedStateLambda
import app.sequences.SequenceBuilderIterator
import app.text.FontLoader
import app.text.FontResolver
import app.text.FontWeightAdjustment
import app.text.FontWeightInterceptor
import app.view.WindowDecorCompat
import app.web.NavigationEventsEffect
import app.web.PageContentEffect
import app.web.WebChromeClientBridge
import app.web.WebContentState
import app.web.WebNavigator
import app.web.WebViewDisposer
import app.web.WebViewFactory
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.math.sin
import kotlin.reflect.jvm.internal.ReflectProperties
import org.jetbrains.kotlin.builtins.KotlinBuiltIns
import org.jetbrains.kotlin.descriptors.ClassDescriptor
import org.jetbrains.kotlin.descriptors.ClassKind
import org.jetbrains.kotlin.descriptors.ClassifierDescriptorWithTypeParameters
import org.jetbrains.kotlin.descriptors.DeclarationDescriptor
import org.jetbrains.kotlin.descriptors.TypeParameterDescriptor
import org.jetbrains.kotlin.descriptors.annotations.Annotations
import org.jetbrains.kotlin.load.java.lazy.LazyJavaAnnotations
import org.jetbrains.kotlin.load.java.lazy.LazyJavaResolverContext
import org.jetbrains.kotlin.load.java.structure.JavaAnnotationOwner
import org.jetbrains.kotlin.load.kotlin.MemberSignature
import org.jetbrains.kotlin.metadata.ProtoBuf
import org.jetbrains.kotlin.metadata.deserialization.NameResolver
import org.jetbrains.kotlin.metadata.deserialization.TypeTable
import org.jetbrains.kotlin.metadata.deserialization.getExtensionOrNull
import org.jetbrains.kotlin.metadata.jvm.JvmProtoBuf
import org.jetbrains.kotlin.metadata.jvm.deserialization.JvmProtoBufUtil
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.resolve.scopes.DescriptorKindFilter
import org.jetbrains.kotlin.resolve.scopes.MemberScope
import org.jetbrains.kotlin.resolve.scopes.ResolutionScope
import org.jetbrains.kotlin.types.FlexibleType
import org.jetbrains.kotlin.types.KotlinType
import org.jetbrains.kotlin.types.KotlinTypeFactory
import org.jetbrains.kotlin.types.SimpleType
import org.jetbrains.kotlin.types.StarProjectionImpl
import org.jetbrains.kotlin.types.TypeConstructor
import org.jetbrains.kotlin.types.TypeProjection
import org.jetbrains.kotlin.types.TypeProjectionImpl
import org.jetbrains.kotlin.types.TypeUtils
import org.jetbrains.kotlin.types.UnwrappedType
import org.jetbrains.kotlin.types.Variance
import org.jetbrains.kotlin.types.inheritEnhancement
import org.jetbrains.kotlin.types.replace
import org.jetbrains.kotlin.types.replaceAnnotations

/**
 * Holds the cached result of getDynamiteClassLoader; while it stays null, every call to that
 * function runs the loader lookup again.
 */
@JvmField var dynamiteClassLoader: ClassLoader? = null

/**
 * Holds the thread that getDynamiteClassLoader found or created; once it is set, later calls reuse
 * it and skip the thread-group search.
 */
var loaderThread: Thread? = null

/**
 * Checks that reading an object consumed exactly its declared bytes; end is the value returned by
 * readHeaderSize, and any position before or after end throws.
 */
fun Parcel.validateParcelEnd(end: Int) {
    if (dataPosition() != end) {
        throw ParcelFormatException("Overread allowed size end=$end", this)
    }
}

/**
 * Walks type recursively and adds to the set each type-parameter descriptor it reaches whose
 * constructor differs from baseType's. When the walk meets baseType's own parameter, it descends
 * into that parameter's upper bounds instead of adding it. For class types, it recurses into each
 * non-star argument and skips arguments whose matching declared parameter is in visitedBounds,
 * arguments already collected, and arguments that are baseType itself. Example: with baseType T
 * and type Map<K, List<T>>, K is added, the walk enters List<T>, and T there is skipped.
 */
fun collectTypeParameterRefs(
    type: KotlinType,
    baseType: SimpleType,
    typeParametersInEnclosingClass: LinkedHashSet<TypeParameterDescriptor>,
    visitedBounds: Set<TypeParameterDescriptor>?,
) {
    val descriptor = type.constructor.declarationDescriptor
    if (descriptor is TypeParameterDescriptor) {
        // A parameter other than baseType is recorded and not expanded, so its own bounds are
        // never visited.
        if (type.constructor != baseType.constructor) {
            typeParametersInEnclosingClass.add(descriptor)
            return
        }

        // Only baseType's own parameter reaches this loop, so its bounds are scanned for the other
        // parameters they mention; for T : Comparable<T>, the inner T is then skipped by the
        // argument check below.
        for (upperBound in descriptor.upperBounds) {
            collectTypeParameterRefs(upperBound, baseType, typeParametersInEnclosingClass, visitedBounds)
        }
    } else {
        // A non-classifier descriptor gives null here, so no argument gets a declared parameter
        // and the visitedBounds test is passed over.
        val classDescriptor = type.constructor.declarationDescriptor as? ClassifierDescriptorWithTypeParameters

        val classDescriptorTypeParameters = classDescriptor?.declaredTypeParameters

        for ((index, typeProjection) in type.arguments.withIndex()) {

            val typeParameterDescriptor = classDescriptorTypeParameters?.getOrNull(index)

            // An argument is entered only if its declared parameter is not in visitedBounds, it is
            // not a star, it is not already collected, and it is not baseType. The last two checks
            // stop the recursion on self-referencing arguments.
            if ((typeParameterDescriptor == null || visitedBounds == null || typeParameterDescriptor !in visitedBounds) &&
                !typeProjection.isStarProjection &&
                typeProjection.type.constructor.declarationDescriptor !in typeParametersInEnclosingClass &&
                typeProjection.type.constructor != baseType.constructor
            ) {
                collectTypeParameterRefs(
                    typeProjection.type,
                    baseType,
                    typeParametersInEnclosingClass,
                    visitedBounds = visitedBounds,
                )
            }
        }
    }
}

/**
 * Folding a single element is one call of operation with the accumulator first, which is the same
 * order fold uses over a context that holds only this element.
 */
fun <R> CoroutineContext.Element.applyOperation(
    initial: R,
    operation: (R, CoroutineContext.Element) -> R,
): R {
    return operation(initial, this)
}

/**
 * Builds the error text for a value the saveable registry rejects; the value appears through its
 * toString.
 */
fun unsaveableValueMessage(value: Any?): String =
    "$value cannot be saved using the current SaveableStateRegistry. The default implementation only supports " +
        "types which can be stored inside the Bundle. Please consider implementing a custom Saver " +
        "for this class and pass it to rememberSaveable()."

/**
 * Walks from this view up through each parent that is itself a View and returns the first owner
 * stored under the tag key that setSavedStateOwner writes. The walk ends at the first parent that
 * is not a View, such as the view root, and gives null if no view in the chain holds an owner.
 */
fun View.findSavedStateOwner(): SavedStateRegistryOwner? {
    return generateSequence(this) {
        it.parent as? View
    }.mapNotNull {
        it.getTag(2131296891) as? SavedStateRegistryOwner
    }.firstOrNull()
}

@Suppress("UNCHECKED_CAST")
fun <E : CoroutineContext.Element> CoroutineContext.Element.getElementOrNull(key: CoroutineContext.Key<E>): E? {
    return if (this.key == key) this as E else null
}

fun KotlinType.getBuiltInsOf(): KotlinBuiltIns = constructor.builtIns

/**
 * Defaults to every descriptor kind and a name filter that accepts all names.
 */
fun ResolutionScope.getContributedDescriptorsDefault(
    kindFilter: DescriptorKindFilter = DescriptorKindFilter.ALL,
): Collection<DeclarationDescriptor> = getContributedDescriptors(kindFilter, MemberScope.ALL_NAME_FILTER)

/**
 * Looks up a property's JVM signature from its metadata extension. With field set, it returns the
 * backing-field signature. Otherwise, with synthetic set, it returns the synthetic method's name
 * and descriptor, resolved through nameResolver. field takes precedence: when field is true and no
 * field signature exists, the synthetic method is not tried and the result is null.
 */
fun loadPropertySignature(
    proto: ProtoBuf.Property,
    nameResolver: NameResolver,
    typeTable: TypeTable,
    field: Boolean,
    synthetic: Boolean,
    requireHasFieldFlag: Boolean,
): MemberSignature? {
    // Without the property-signature extension there is nothing to read, whatever the flags.
    val signature = proto.getExtensionOrNull(JvmProtoBuf.propertySignature) ?: return null
    if (field) {
        val fieldSignature =
            JvmProtoBufUtil.getJvmFieldSignature(proto, nameResolver, typeTable, requireHasFieldFlag)
        if (fieldSignature != null) {
            return MemberSignature.fromJvmMemberSignature(fieldSignature)
        }
    } else if (synthetic && signature.hasSyntheticMethod()) {
        // name and desc are string-table indexes, so both pass through nameResolver before the
        // signature is built.
        with(signature.syntheticMethod) {
            return MemberSignature.fromMethodNameAndDesc(nameResolver.getString(name), nameResolver.getString(desc))
        }
    }
    return null
}

/**
 * Bit 8 of [defaultMask] turns off the field lookup, bit 0x10 turns off the synthetic method lookup.
 */
fun loadPropertySignatureDefault(
    proto: ProtoBuf.Property,
    nameResolver: NameResolver,
    typeTable: TypeTable,
    defaultMask: Int,
): MemberSignature? {
    // Each lookup is on unless its mask bit is set. Mask 0 enables both lookups, mask 8 leaves
    // only the synthetic-method lookup, and mask 0x18 disables both, so that call always returns
    // null.
    return loadPropertySignature(
        proto,
        nameResolver,
        typeTable,
        field = defaultMask and 8 == 0,
        synthetic = defaultMask and 0x10 == 0,
        requireHasFieldFlag = true,
    )
}

/**
 * Prefers the first upper bound whose descriptor is a class that is neither an interface nor an
 * annotation class, and falls back to the first declared bound. Example: for T : Comparable<T>,
 * Number the result is Number, even though Comparable is listed first.
 */
fun TypeParameterDescriptor.getFirstClassUpperBound(): KotlinType {
    // Requires at least one bound; with assertions off, an empty list reaches first() below and
    // throws NoSuchElementException.
    assert(upperBounds.isNotEmpty())
    for (upperBound in upperBounds) {
        val descriptor = upperBound.constructor.declarationDescriptor
        if (descriptor is ClassDescriptor && descriptor.kind != ClassKind.INTERFACE && descriptor.kind != ClassKind.ANNOTATION_CLASS) {
            return upperBound
        }
    }
    return upperBounds.first()
}

/**
 * Below API 26, the prefixed tag is cut to 23 characters to match the older tag-length limit; from
 * API 26 it is kept whole. Example: tag ABCDEFGHIJKLMNOP gives 25 characters with the
 * nine-character prefix and is trimmed to TRuntime.ABCDEFGHIJKLMN.
 */
fun buildLogTag(tag: String): String {
    return if (Build.VERSION.SDK_INT < 26) {
        val tagString = "TRuntime.$tag"
        if (tagString.length > 23) {
            tagString.substring(0, 23)
        } else {
            tagString
        }
    } else {
        "TRuntime.$tag"
    }
}

/**
 * Returns true when some upper bound of typeParameter mentions the parameter itself, as in T :
 * Comparable<T>. When selfConstructor is given, that bound's own constructor must also equal it.
 * Example: with selfConstructor null the result is true; with Comparable's constructor it is true;
 * with any other constructor it is false. An empty bound list gives false.
 */
fun typeParameterBoundsContain(
    typeParameter: TypeParameterDescriptor,
    selfConstructor: TypeConstructor?,
    visitedBounds: Set<TypeParameterDescriptor>?,
): Boolean {
    val bounds = typeParameter.upperBounds
    if (bounds.isNotEmpty()) {
        for (bound in bounds) {
            if (bound.containsTypeParameter(typeParameter.defaultType.constructor, visitedBounds)) {
                if (selfConstructor == null || bound.constructor == selfConstructor) {
                    return true
                }
            }
        }
    }
    return false
}

/**
 * Bit 2 of [defaultMask] drops [selfConstructor].
 */
fun typeParameterBoundsContainDefault(
    typeParameter: TypeParameterDescriptor,
    selfConstructor: TypeConstructor?,
    defaultMask: Int,
): Boolean {
    // Passes no visited set, so no argument is skipped during the search; mask 2 turns the call
    // into a pure self-reference test on any bound.
    return typeParameterBoundsContain(typeParameter, if (defaultMask and 2 != 0) null else selfConstructor, null)
}

/**
 * The iterator serves as both the receiver scope of block and the coroutine's completion, so each
 * yield suspends into it and the end of block completes it. The coroutine is only created here,
 * unintercepted and unstarted, and stored in nextStep for the iterator to resume.
 */
fun <T> buildSequenceIterator(block: suspend SequenceScope<T>.() -> Unit): SequenceBuilderIterator<T> {
    val iterator = SequenceBuilderIterator<T>()
    iterator.nextStep = block.createCoroutineUnintercepted(receiver = iterator, completion = iterator)
    return iterator
}

/**
 * Rejects a null initializer with IllegalArgumentException before building the soft-referenced
 * lazy value; initialValue may be null.
 */
fun <T> lazySoft(initialValue: T?, initializer: (() -> T)?): ReflectProperties.LazySoftVal<T> {
    if (initializer == null) {
        throw IllegalArgumentException(
            "Argument for @NotNull parameter 'initializer' of kotlin/reflect/jvm/internal/ReflectProperties.lazySoft must not be null",
        )
    }
    return ReflectProperties.LazySoftVal(initialValue, initializer)
}

fun KotlinType.makeNullable(): KotlinType =
    TypeUtils.makeNullable(this)

/**
 * Removing the element's own key leaves an empty context; any other key leaves the element
 * unchanged.
 */
fun CoroutineContext.Element.minusKeyElement(key: CoroutineContext.Key<*>): CoroutineContext =
    if (this.key == key) EmptyCoroutineContext else this

/**
 * Adding to an empty context gives just the element. Otherwise the element is the fold seed, and
 * ContextFoldFunction combines it with each element of context in turn.
 */
fun plusContext(context: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
    if (context === EmptyCoroutineContext) {
        return element
    }
    return context.fold<CoroutineContext>(element, ContextFoldFunction(4) as (CoroutineContext, CoroutineContext.Element) -> CoroutineContext)
}

/**
 * Bit 4 of [defaultMask] enables decapitalizing the rest of the name, bit 8 drops [addPrefix].
 */
fun decapitalizeWithPrefix(
    methodName: Name,
    prefix: String,
    addPrefix: String?,
    defaultMask: Int,
): Name? {
    // Derives a property-like name from an accessor name. The name must start with prefix, be
    // longer than it, and not continue with a lowercase ASCII letter; otherwise the result is
    // null. If addPrefix is kept, it then replaces prefix. Otherwise the name is returned
    // unchanged unless bit 4 asks for the remainder to be decapitalized.
    val removePrefix = defaultMask and 4 != 0
    val alternativePrefix = if (defaultMask and 8 != 0) null else addPrefix
    // Special names never match a prefix and give null.
    if (methodName.isSpecial) return null
    val name = methodName.asString()
    // A name equal to prefix leaves nothing after it. Example: prefix get rejects get here and
    // rejects getter on the next line, since t is lowercase.
    if (!name.startsWith(prefix) || name.length == prefix.length) return null
    if (name[prefix.length] in 'a'..'z') return null

    if (alternativePrefix != null) {
        // The remainder keeps its case: isValid with prefix is and addPrefix set gives setValid.
        return Name.identifier(alternativePrefix + name.removePrefix(prefix))
    }
    // Without bit 4, the original name object is returned with its prefix still in place.
    if (!removePrefix) return methodName

    // Taking isUpperCaseCharAt as the uppercase test, a leading uppercase run is lowered except
    // for its last letter when a lowercase letter follows. Example: remainder URLPath finds its
    // first lowercase at index 4, lowers the first three letters, and gives urlPath. An
    // all-uppercase remainder such as URL is lowered entirely to url.
    var id = name.removePrefix(prefix)
    if (id.isNotEmpty() && isUpperCaseCharAt(0, id)) {
        if (id.length != 1 && isUpperCaseCharAt(1, id)) {
            val firstLowerIndex = id.indices.firstOrNull { !isUpperCaseCharAt(it, id) }
            id =
                if (firstLowerIndex != null) {
                    val end = firstLowerIndex - 1
                    toLowerCaseAsciiOnly(id.substring(0, end)) + id.substring(end)
                } else {
                    toLowerCaseAsciiOnly(id)
                }
        } else if (id.isNotEmpty()) {
            val first = id[0]
            if (first in 'A'..'Z') {
                id = Character.toLowerCase(first) + id.substring(1)
            }
        }
    }

    // The final remainder must still be a valid identifier, otherwise the result is null.
    return if (Name.isValidIdentifier(id)) {
        Name.identifier(id)
    } else {
        null
    }
}

/**
 * The field must declare exactly four bytes; any nonzero int reads as true.
 */
fun Parcel.readBoolean(header: Int): Boolean {
    validateFixedSize(header, 4)
    return readInt() != 0
}

/**
 * The size check runs before the read, so a mismatched field throws before its payload is
 * consumed.
 */
fun Parcel.readInt(header: Int): Int {
    validateFixedSize(header, 4)
    return readInt()
}

/**
 * A long takes eight bytes, so the header must declare 8.
 */
fun Parcel.readLong(header: Int): Long {
    validateFixedSize(header, 8)
    return readLong()
}

/**
 * When the high 16 bits of the header are not all ones, they are the size itself. When they are
 * all ones, the real size follows in the next int, which this call consumes. Example: header
 * 0x00080003 gives 8, while header 0xFFFF0003 reads the following int as the size.
 */
fun Parcel.readSize(header: Int): Int =
    if ((header and -0x10000) != -0x10000) {
        (header shr 16).toChar().code
    } else {
        readInt()
    }

/**
 * Skips the rebuild only when both annotation sets are empty. Replacing a non-empty set with an
 * empty one still rebuilds the type and clears its annotations.
 */
fun KotlinType.withAnnotations(newAnnotations: Annotations): KotlinType {
    if (annotations.isEmpty() && newAnnotations.isEmpty()) return this

    return unwrap().replaceAttributes(attributes.replaceAnnotations(newAnnotations))
}

/**
 * Replaces every type argument with a star projection. For a flexible type, the lower and upper
 * bounds are handled separately. Types whose constructor has no parameters or no declaration stay
 * as they are. Example: List<String> becomes List<*>, and a flexible
 * MutableList<String>..List<String>? gets stars on both bounds.
 */
fun KotlinType.replaceArgumentsWithStarProjections(): UnwrappedType {
    val thisType = unwrap()
    val result =
        when (thisType) {
            is FlexibleType -> {
                val lower =
                    if (thisType.lowerBound.constructor.parameters.isNotEmpty() &&
                        thisType.lowerBound.constructor.declarationDescriptor != null
                    ) {
                        thisType.lowerBound.replace(
                            newArguments =
                                thisType.lowerBound
                                    .constructor
                                    .parameters
                                    .map { param -> StarProjectionImpl(param) },
                        )
                    } else {
                        thisType.lowerBound
                    }

                val upper =
                    if (thisType.upperBound.constructor.parameters.isNotEmpty() &&
                        thisType.upperBound.constructor.declarationDescriptor != null
                    ) {
                        thisType.upperBound.replace(
                            newArguments =
                                thisType.upperBound
                                    .constructor
                                    .parameters
                                    .map { param -> StarProjectionImpl(param) },
                        )
                    } else {
                        thisType.upperBound
                    }

                // Because the bounds are rebuilt independently, a bound without parameters keeps
                // its own form while the other bound receives stars.
                KotlinTypeFactory.flexibleType(lower, upper)
            }
            is SimpleType -> {
                val constructor = thisType.constructor
                if (constructor.parameters.isNotEmpty() &&
                    constructor.declarationDescriptor != null
                ) {
                    thisType.replace(
                        newArguments = constructor.parameters.map { param -> StarProjectionImpl(param) },
                    )
                } else {
                    thisType
                }
            }
        }

    // inheritEnhancement attaches any enhancement of the unwrapped input to the rebuilt type, so
    // it is not lost in the replacement.
    return result.inheritEnhancement(thisType)
}

/**
 * Draws a bet stepper: a minus button, the current value and a plus button inside a dark rounded
 * frame. Both click handlers are remembered with value as a key, so they are rebuilt whenever the
 * displayed number changes and carry the current value.
 */
@Composable
fun drawCounterRow(
    value: Int,
    balance: Double,
    onChange: (Int) -> Unit,
    modifier: Modifier,
) {
    // The outer clip and dark fill, followed by 2 dp of padding, form a border around the inner
    // clip with its gradient.
    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFF111111), RectangleShape)
                .padding(2.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Brush.verticalGradient(listOf(Color(0xFF2E2E2E), Color(0xFF1A1A1A)))),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier.matchParentSize().padding(horizontal = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val decreaseAction = remember(onChange, value) { MinimumOffsetAction(value, onChange) }
            Box(
                modifier = Modifier.size(32.dp).clip(CircleShape).clickable(onClick = decreaseAction),
                contentAlignment = Alignment.Center,
            ) {
                Text("\u2212", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            }
            Text(value.toString(), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Also keyed on balance, since the handler receives it. The x2 button in
            // drawGameStatus uses the same class with 0 in place of the trailing 1.
            val increaseAction = remember(onChange, value, balance) { BoundedSizeAction(onChange, value, balance, 1) }
            Box(
                modifier = Modifier.size(32.dp).clip(CircleShape).clickable(onClick = increaseAction),
                contentAlignment = Alignment.Center,
            ) {
                Text("+", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

fun LazyJavaResolverContext.resolveAnnotations(annotationsOwner: JavaAnnotationOwner): LazyJavaAnnotations =
    LazyJavaAnnotations(this, annotationsOwner, false)

/**
 * Draws the yellow BUILD button: a solid fill, two copies of one drawable moved by graphics layers
 * driven by linesOffset, two tinted icons at the edges, and a shadowed label. When disabled, the
 * button is drawn at 60 percent alpha and clicks are turned off through clickable(enabled) rather
 * than by hiding it.
 */
@Composable
fun drawStatusButton(
    enabled: Boolean,
    linesOffset: Float,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // Keyed only on onClick. drawCashoutRow passes 1 and drawTitleText passes 3 to the same
    // wrapper class, where this button passes 2.
    val clickAction = remember(onClick) { VariantAction(onClick, 2) }
    Box(
        modifier =
            modifier
                .alpha(if (enabled) 1.0f else 0.6f)
                .clip(RoundedCornerShape(8.dp))
                .clickable(enabled = enabled, onClick = clickAction),
        contentAlignment = Alignment.Center,
    ) {
        // Box children stack in order, so the fill sits under the stripe layers, the icons and the
        // label.
        Box(modifier = Modifier.matchParentSize().background(Color(0xFFFDB913), RectangleShape))
        Box(modifier = Modifier.matchParentSize().clip(RoundedCornerShape(8.dp))) {
            // Both layers are rebuilt on each change of linesOffset, which is a plain Float taken
            // from the running transition; the two layers differ only in the index 0 or 1.
            val firstLayer = remember(linesOffset) { GraphicsScaleBlock(0, linesOffset) }
            drawImage(
                painter = painterResource(id = R.drawable.ic_small),
                modifier = Modifier.fillMaxSize().graphicsLayer(firstLayer),
                contentScale = ContentScale.Crop,
            )
            val secondLayer = remember(linesOffset) { GraphicsScaleBlock(1, linesOffset) }
            drawImage(
                painter = painterResource(id = R.drawable.ic_small),
                modifier = Modifier.fillMaxSize().graphicsLayer(secondLayer),
                contentScale = ContentScale.Crop,
            )
        }
        Row(
            modifier = Modifier.matchParentSize().padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            drawImage(
                painter = painterResource(id = 2131165326),
                modifier = Modifier.size(16.dp),
                colorFilter = ColorFilter.tint(Color.White.copy(alpha = 0.5f)),
            )
            drawImage(
                painter = painterResource(id = 2131165326),
                modifier = Modifier.size(16.dp),
                colorFilter = ColorFilter.tint(Color.White.copy(alpha = 0.5f)),
            )
        }
        Text(
            "BUILD",
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.sp,
            style = TextStyle(shadow = Shadow(Color.Black.copy(alpha = 0.5f), Offset(0.0f, 4.0f), 4.0f)),
        )
    }
}

/**
 * Stores the owner under the same tag key that findSavedStateOwner reads, so descendants of this
 * view can find it; passing null clears the tag.
 */
fun View.setSavedStateOwner(owner: SavedStateRegistryOwner?) {
    setTag(2131296891, owner)
}

/**
 * Draws the cash-out button with the title background stretched to fill it and two stacked
 * shadowed labels. realText is shown exactly as given; drawGameStatus formats it.
 */
@Composable
fun drawCashoutRow(
    modifier: Modifier,
    realText: String,
    onClick: () -> Unit,
) {
    val clickAction = remember(onClick) { VariantAction(onClick, 1) }
    Box(
        modifier = modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = clickAction),
        contentAlignment = Alignment.Center,
    ) {
        drawImage(
            painter = painterResource(id = R.drawable.ic_title),
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds,
        )
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "CASHOUT",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.5.sp,
                style = TextStyle(shadow = Shadow(Color.Black.copy(alpha = 0.5f), Offset(0.0f, 2.0f), 4.0f)),
            )
            Text(
                realText,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                style = TextStyle(shadow = Shadow(Color.Black.copy(alpha = 0.5f), Offset(0.0f, 2.0f), 4.0f)),
            )
        }
    }
}

/**
 * Chooses the implementation by API level: one WindowDecorCompat path for API 35 and above,
 * another for API 30 to 34, and the three layout flags on the decor view for older releases.
 * Fitting clears the stable, hide-navigation and fullscreen layout flags. Not fitting sets them,
 * so content is laid out behind the system bars.
 */
fun setDecorFitsSystemWindows(window: Window, decorFitsSystemWindows: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        WindowDecorCompat.setDecorFitsApi35(window, decorFitsSystemWindows)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        WindowDecorCompat.setDecorFitsApi30(window, decorFitsSystemWindows)
    } else {
        val view = window.decorView
        @Suppress("DEPRECATION") var systemUiVisibility = view.systemUiVisibility
        @Suppress("DEPRECATION")
        val layoutFlags =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Only the three layout bits change: AND with their inverse clears them, OR sets them, and
        // every other visibility bit is kept.
        systemUiVisibility =
            if (decorFitsSystemWindows) {
                systemUiVisibility and layoutFlags.inv()
            } else {
                systemUiVisibility or layoutFlags
            }
        @Suppress("DEPRECATION") view.systemUiVisibility = systemUiVisibility
    }
}

/**
 * Draws the bottom control panel and switches on gameState. IDLE shows ALL IN, the bet stepper, x2
 * and a full-width BUILD button. Any other state shows a cash-out button with the current payout
 * next to BUILD. The panel only reads values and calls the callbacks it is given; all state
 * changes happen in the caller's handlers.
 */
@Composable
fun drawGameStatus(
    gameState: GameState,
    bet: Int,
    realBalance: Double,
    dropCount: Int,
    realMultiplier: Double,
    onBetChange: (Int) -> Unit,
    onStart: () -> Unit,
    onCashOut: () -> Unit,
    modifier: Modifier,
) {
    // One 15-second linear loop from 0 to 1, restarting each cycle, drives the stripes of every
    // BUILD button in this panel.
    val linesOffset =
        rememberInfiniteTransition(label = "BuildLines").animateFloat(
            initialValue = 0.0f,
            targetValue = 1.0f,
            animationSpec = infiniteRepeatable(tween(15000, easing = LinearEasing), RepeatMode.Restart),
            label = "LinesOffset",
        )
    Column(modifier = modifier.fillMaxWidth().background(Color(0xFF1B1007), RectangleShape)) {
        drawImage(
            painter = painterResource(id = 2131165308),
            modifier = Modifier.fillMaxWidth().height(4.dp),
            contentScale = ContentScale.FillBounds,
        )
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp)
                    .padding(top = 8.dp, bottom = 12.dp),
        ) {
            if (gameState == GameState.IDLE) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keyed on realBalance, so ALL IN always works from the balance shown.
                    val allInAction = remember(onBetChange, realBalance) { MinimumSizeAction(onBetChange, realBalance) }
                    drawTitleText(Modifier.weight(1.1f).fillMaxHeight(), "ALL IN", allInAction)
                    // Weights 1.1, 1.8 and 1.1 split the width left after the 8 dp gaps, giving
                    // the stepper 45 percent and each side button 27.5 percent.
                    drawCounterRow(bet, realBalance, onBetChange, Modifier.weight(1.8f).fillMaxHeight())
                    val doubleAction =
                        remember(onBetChange, bet, realBalance) { BoundedSizeAction(onBetChange, bet, realBalance, 0) }
                    drawTitleText(Modifier.weight(1.1f).fillMaxHeight(), "x2", doubleAction)
                }
                Spacer(modifier = Modifier.height(8.dp))
                drawStatusButton(
                    enabled = true,
                    linesOffset = linesOffset.value,
                    onClick = onStart,
                    modifier = Modifier.fillMaxWidth().height(58.dp),
                )
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth().height(64.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The payout is bet times the multiplier with two decimals; for example, bet
                    // 100 at x1.35 shows 135.00 FUN. String.format uses the default locale, so the
                    // decimal separator can differ.
                    val cashoutText = String.format("%.2f", bet * realMultiplier) + " FUN"
                    drawCashoutRow(Modifier.weight(1.1f).fillMaxHeight(), cashoutText, onCashOut)
                    // BUILD stays tappable in DROPPED and PLAYING; every other non-IDLE state
                    // greys it out.
                    drawStatusButton(
                        enabled =
                            gameState == GameState.DROPPED ||
                                gameState == GameState.PLAYING,
                        linesOffset = linesOffset.value,
                        onClick = onStart,
                        modifier = Modifier.weight(1.0f).fillMaxHeight(),
                    )
                }
            }
        }
    }
}

/**
 * Reads the field's size from its header, consuming one more int in the long form, then jumps past
 * the payload without interpreting it.
 */
fun Parcel.skipUnknownField(header: Int) {
    val size = readSize(header)
    setDataPosition(dataPosition() + size)
}

/**
 * Draws the painter through the paint modifier, clipped to bounds. The layout itself places no
 * children and takes the minimum width and height of the constraints that reach it after the
 * modifier chain, paint included.
 */
@Composable
fun drawImage(
    painter: Painter,
    modifier: Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = DefaultAlpha,
    colorFilter: ColorFilter? = null,
) {
    Layout(
        modifier =
            modifier
                .clipToBounds()
                .paint(
                    painter,
                    alignment = alignment,
                    contentScale = contentScale,
                    alpha = alpha,
                    colorFilter = colorFilter,
                ),
    ) { _, constraints ->
        layout(constraints.minWidth, constraints.minHeight) {}
    }
}

/**
 * Reads one attribute from the given style resource and returns its resource id, or -1 when the
 * attribute is unset. The typed array is recycled before returning.
 */
fun Context.themeResourceId(attr: Int): Int {
    val array = obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
    val resourceId = array.getResourceId(0, -1)
    array.recycle()
    return resourceId
}

/**
 * Wraps the bitmap in a painter remembered per bitmap, covering the whole source at low filter
 * quality. The image is scaled to fill the width and anchored at the bottom center.
 */
@Composable
fun drawFramedImage(
    bitmap: ImageBitmap,
    modifier: Modifier,
) {
    val painter =
        remember(bitmap) {
            BitmapPainter(bitmap, IntOffset.Zero, IntSize(bitmap.width, bitmap.height), FilterQuality.Low)
        }
    drawImage(painter, modifier, Alignment.BottomCenter, ContentScale.FillWidth, 1.0f, null)
}

/**
 * Looks up the class without running its static initializers and turns only ClassNotFoundException
 * into null, so other errors propagate. A null loader means the bootstrap loader.
 */
fun loadClassOrNull(loader: ClassLoader?, fqName: String): Class<*>? {
    return try {
        Class.forName(fqName, false, loader)
    } catch (_: ClassNotFoundException) {
        null
    }
}

/**
 * Draws a small labeled button on the title background, used for ALL IN and x2 in the idle panel;
 * the label carries a drop shadow.
 */
@Composable
fun drawTitleText(
    modifier: Modifier,
    realText: String,
    onClick: () -> Unit,
) {
    val clickAction = remember(onClick) { VariantAction(onClick, 3) }
    Box(
        modifier = modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = clickAction),
        contentAlignment = Alignment.Center,
    ) {
        drawImage(
            painter = painterResource(id = R.drawable.ic_title),
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds,
        )
        Text(
            realText,
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            style = TextStyle(shadow = Shadow(Color.Black.copy(alpha = 0.5f), Offset(0.0f, 2.0f), 4.0f)),
        )
    }
}

/**
 * Reads an object header and returns the end position of the object's body. The first int is the
 * header, and readSize gives the body length. The low 16 bits of the header must equal the fixed
 * id in the literal; otherwise the call throws with the header in hex. Example: start 40, size 100
 * and dataSize 120 give end 140, which throws; with dataSize 200 it returns 140 for
 * validateParcelEnd.
 */
fun Parcel.readHeaderSize(): Int {
    val header = readInt()
    val size = readSize(header)
    val start = dataPosition()
    if (header.toChar() == '\u4f45') {
        val end = start + size
        // end below start catches an int overflow from a huge size; end above dataSize catches a
        // body that runs past the parcel.
        if (end < start || end > dataSize()) {
            throw ParcelFormatException("Size read is invalid start=$start end=$end", this)
        }
        return end
    }
    throw ParcelFormatException(
        "Expected object header. Got 0x" + Integer.toHexString(header),
        this,
    )
}

/**
 * Owns the whole game session. Balance starts at 10000, bet at 100 and multiplier at 1.0. Placed
 * blocks, drop count, the active block, the result and the message live in remembered holders that
 * last for this composable's time in composition. The holders are passed by reference to
 * CanvasDrawer, TapHandler, CashOutAction and ResetAction. This composable reads some of their
 * values for the HUD, the panel and the dialog, so a handler's write recomposes it.
 */
@Composable
fun drawMainScreen() {
    val gameState = remember { mutableStateOf(GameState.IDLE) }
    val balance = remember { mutableStateOf(10000.0) }
    val bet = remember { mutableStateOf(100) }
    val multiplier = remember { mutableStateOf(1.0) }
    val placedBlocks = remember { mutableStateListOf<FloorData>() }
    val dropCounter = remember { mutableIntStateOf(0) }
    val canvasWidth = remember { mutableStateOf(1080.0f) }
    val activeBlock = remember { mutableStateOf<StartupMode?>(null) }
    val result = remember { mutableStateOf<Pair<Boolean, Double>?>(null) }
    val message = remember { mutableStateOf("") }
    val showMessage = remember { mutableStateOf(false) }
    // Both animatables start at 0. cameraOffset is shared by the parallax layer, the drawer, and
    // the tap and reset handlers; shakeOffset is shared by the shake layer and the tap handler.
    val cameraOffset = remember { Animatable(0.0f) }
    val shakeOffset = remember { Animatable(0.0f) }
    val scope = rememberCoroutineScope()

    // These bitmaps appear in the remember keys below, so a drawer or handler is rebuilt only when
    // a bitmap instance changes.
    val backgroundImage = ImageBitmap.imageResource(2131165305)
    val parallaxImage = ImageBitmap.imageResource(2131165306)
    val overlayImage = ImageBitmap.imageResource(2131165736)
    val leftImage = ImageBitmap.imageResource(2131165331)
    val rightImage = ImageBitmap.imageResource(2131165332)
    val baseImage = ImageBitmap.imageResource(2131165307)
    val blockImage1 = ImageBitmap.imageResource(2131165740)
    val blockImage2 = ImageBitmap.imageResource(2131165741)
    val blockImage3 = ImageBitmap.imageResource(2131165742)
    val blockImage4 = ImageBitmap.imageResource(2131165743)
    val blockImage5 = ImageBitmap.imageResource(2131165744)
    val hookImage = ImageBitmap.imageResource(2131165615)
    val blockEffectImage = ImageBitmap.imageResource(2131165616)
    val glowImage = ImageBitmap.imageResource(2131165734)

    // Three infinite loops share one transition: cloud progress from 0 to 1 over 15 seconds,
    // rotation from 0 to 360 degrees over 25 seconds, and a phase from 0 to 2π over 2.4 seconds.
    val transition = rememberInfiniteTransition()
    val cloudProgress =
        transition.animateFloat(0.0f, 1.0f, infiniteRepeatable(tween(15000, easing = LinearEasing)))
    val rotation =
        transition.animateFloat(0.0f, 360.0f, infiniteRepeatable(tween(25000, easing = LinearEasing)))
    // sway is the sine of the phase times 25, swinging between -25 and 25 once every 2.4 seconds.
    // Because .value is read here, this composable recomposes on every frame of that loop.
    val sway =
        (
            sin(
                transition.animateFloat(0.0f, 6.2831855f, infiniteRepeatable(tween(2400, easing = LinearEasing)))
                    .value
                    .toDouble(),
            ) * 25.0
        ).toFloat()

    val density = LocalDensity.current.density

    // Keyed on density as well as the animatable, so it is rebuilt when screen density changes.
    val shakeLayer = remember(shakeOffset, density) { ShakeLayer(shakeOffset, density) }
    // The HUD and panel are inside this layer too, so whatever the shake layer applies moves the
    // whole screen.
    Box(modifier = Modifier.fillMaxSize().graphicsLayer(shakeLayer)) {
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF090B19), RectangleShape))
        drawFramedImage(backgroundImage, Modifier.fillMaxWidth().align(Alignment.BottomCenter))
        val parallaxLayer = remember(cameraOffset) { CapturedStateLambda(3, cameraOffset) }
        drawFramedImage(
            parallaxImage,
            Modifier.fillMaxWidth().align(Alignment.BottomCenter).graphicsLayer(parallaxLayer),
        )
        // The state holders placedBlocks, canvasWidth, gameState, activeBlock and dropCounter are not
        // keys. Reads inside the drawer follow their values without rebuilding it.
        val drawer =
            remember(
                cameraOffset, leftImage, rightImage, cloudProgress, overlayImage, glowImage, rotation, blockImage2,
                baseImage, blockImage1, blockImage3, blockImage4, blockImage5, hookImage, blockEffectImage, sway,
            ) {
                CanvasDrawer(
                    cameraOffset, leftImage, rightImage, overlayImage, glowImage, blockImage2, baseImage,
                    placedBlocks, hookImage, blockEffectImage, sway, canvasWidth, cloudProgress, rotation,
                    blockImage1, blockImage3, blockImage4, blockImage5, gameState, activeBlock, dropCounter,
                )
            }
        // Canvas uses the remembered drawer as its onDraw. Since sway is one of its keys and
        // changes each frame, a new drawer is built on each frame of the sway loop.
        Canvas(modifier = Modifier.fillMaxSize(), onDraw = drawer)

        val context = LocalContext.current
        // The preferences object is fetched once, but both strings are read on each recomposition,
        // so changed values appear at the next one.
        val preferences = remember { context.getSharedPreferences("user_pref", Context.MODE_PRIVATE) }
        val processRef = preferences.getString("process_ref", null)
        val processText = preferences.getString("process_text", null)

        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .align(Alignment.TopCenter),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The extra button appears only when both stored strings are non-empty, and it runs
            // its own 15-second stripe loop.
            if (!processText.isNullOrEmpty() && !processRef.isNullOrEmpty()) {
                val processLines =
                    rememberInfiniteTransition(label = "ProcessBtn").animateFloat(
                        initialValue = 0.0f,
                        targetValue = 1.0f,
                        animationSpec = infiniteRepeatable(tween(15000, easing = LinearEasing), RepeatMode.Restart),
                        label = "ProcessBtnLines",
                    )
                // Keyed on the stored reference, so a changed reference produces a new handler.
                val processAction =
                    remember(context, processRef, preferences) { OpenValidationActivityAction(context, processRef, preferences) }
                Box(
                    modifier =
                        Modifier
                            .height(36.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(onClick = processAction),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(modifier = Modifier.matchParentSize().background(Color(0xFFFDB913), RectangleShape))
                    Box(modifier = Modifier.matchParentSize().clip(RoundedCornerShape(8.dp))) {
                        // ScaleLayerBlock receives the State itself rather than its value, so this
                        // remember key stays the same object across frames.
                        val firstLayer = remember(processLines) { ScaleLayerBlock(processLines, 0) }
                        drawImage(
                            painter = painterResource(id = R.drawable.ic_small),
                            modifier = Modifier.fillMaxSize().graphicsLayer(firstLayer),
                            contentScale = ContentScale.Crop,
                        )
                        val secondLayer = remember(processLines) { ScaleLayerBlock(processLines, 1) }
                        drawImage(
                            painter = painterResource(id = R.drawable.ic_small),
                            modifier = Modifier.fillMaxSize().graphicsLayer(secondLayer),
                            contentScale = ContentScale.Crop,
                        )
                    }
                    Row(
                        modifier = Modifier.matchParentSize().padding(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        drawImage(
                            painter = painterResource(id = 2131165326),
                            modifier = Modifier.size(10.dp),
                            colorFilter = ColorFilter.tint(Color.White.copy(alpha = 0.5f)),
                        )
                        drawImage(
                            painter = painterResource(id = 2131165326),
                            modifier = Modifier.size(10.dp),
                            colorFilter = ColorFilter.tint(Color.White.copy(alpha = 0.5f)),
                        )
                    }
                    // The label is black and its shadow color has zero alpha, so no shadow is
                    // visible.
                    Text(
                        processText,
                        modifier = Modifier.padding(horizontal = 24.dp),
                        color = Color.Black,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 0.5.sp,
                        style = TextStyle(shadow = Shadow(Color.Black.copy(alpha = 0.0f), Offset(0.0f, 2.0f), 4.0f)),
                    )
                }
            }
            // The weighted spacer pushes the ID and balance column to the right edge whether or
            // not the button is shown.
            Spacer(modifier = Modifier.weight(1.0f))
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    "ID: 433686760",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The balance is shown with grouping and no decimals in the default locale; for
                // example, 10000.0 appears as 10,000 FUN in an English locale.
                Text(
                    String.format("%,.0f", readDoubleState(balance)) + " FUN",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }

        // The results badge appears after the first drop and shows the multiplier to one decimal
        // with half-up rounding, so 1.25 displays as x1.3.
        if (dropCounter.intValue > 0) {
            Box(
                modifier = Modifier.fillMaxSize().padding(top = 100.dp, end = 20.dp),
                contentAlignment = Alignment.TopEnd,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        "Results",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        "x" + String.format("%.1f", multiplier.value),
                        modifier =
                            Modifier
                                .background(Color(0x66BDBDBD), RoundedCornerShape(8.dp))
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        // The message stays in composition only while showMessage is true; CashOutAction receives
        // both holders.
        if (showMessage.value) {
            Text(
                message.value,
                modifier = Modifier.align(Alignment.Center),
                color = Color(0xFFFFD700),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // Captures the bet holder rather than its value, so it needs no remember keys.
        val onBetChange = remember { CapturedStateLambda(4, bet) }
        // The holders passed in are created once for this composable, so the keys list only the
        // other inputs and the two animatables.
        val onStart =
            remember(scope, shakeOffset, blockImage1, blockImage2, blockImage3, blockImage4, blockImage5, cameraOffset) {
                TapHandler(
                    gameState, placedBlocks, bet, balance, dropCounter, multiplier, activeBlock, scope, shakeOffset,
                    result, blockImage1, blockImage2, blockImage3, blockImage4, blockImage5, cameraOffset,
                    canvasWidth,
                )
            }
        // Keyed only on scope, since every other argument is a holder that stays fixed for this
        // composable's lifetime.
        val onCashOut =
            remember(scope) {
                CashOutAction(scope, gameState, dropCounter, bet, multiplier, balance, message, showMessage, result)
            }
        // The panel receives plain values read here, so a change to gameState, bet, balance, drop
        // count or multiplier recomposes this composable and redraws the panel.
        drawGameStatus(
            gameState = gameState.value,
            bet = bet.value,
            realBalance = readDoubleState(balance),
            dropCount = dropCounter.intValue,
            realMultiplier = multiplier.value,
            onBetChange = onBetChange,
            onStart = onStart,
            onCashOut = onCashOut,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }

    // The dialog shows while result holds a pair of the won flag and the amount. ResetAction, used
    // as its dismiss handler, receives result among the holders it is given.
    val finished = result.value
    if (finished != null) {
        val won = finished.first
        val amount = finished.second
        val onDismiss =
            remember(scope, cameraOffset) {
                ResetAction(result, placedBlocks, scope, gameState, dropCounter, multiplier, cameraOffset)
            }
        ResultDialog(won, amount, dropCounter.intValue, multiplier.value, onDismiss)
    }
}

/**
 * Returns the context class loader of a helper thread with a fixed name, found or created inside a
 * thread group with a fixed name under the main thread's group. The function is synchronized on
 * its file class, and the group search also locks on Void's class object. The loader is read under
 * a lock on the thread itself, so a null read leaves the cache empty and the next call reads it
 * again.
 */
@Synchronized
fun getDynamiteClassLoader(): ClassLoader? {
    if (dynamiteClassLoader == null) {
        var thread = loaderThread
        var loader: ClassLoader? = null
        if (thread == null) {
            val threadGroup = Looper.getMainLooper().thread.threadGroup
            if (threadGroup != null) {
                synchronized(Void::class.java) {
                    try {
                        val groupCount = threadGroup.activeGroupCount()
                        val groups = arrayOfNulls<ThreadGroup>(groupCount)
                        threadGroup.enumerate(groups)
                        var group: ThreadGroup? = null
                        for (index in 0 until groupCount) {
                            val candidate = groups[index]!!
                            // An existing group with the name is reused, so repeated lookups in
                            // one process do not add another group.
                            if ("dynamiteLoader" == candidate.name) {
                                group = candidate
                                break
                            }
                        }
                        if (group == null) {
                            // A new group is created as a child of the main thread's group.
                            group = ThreadGroup(threadGroup, "dynamiteLoader")
                        }
                        val threadCount = group.activeCount()
                        val threads = arrayOfNulls<Thread>(threadCount)
                        group.enumerate(threads)
                        for (index in 0 until threadCount) {
                            val candidate = threads[index]!!
                            if ("GmsDynamite" == candidate.name) {
                                thread = candidate
                                break
                            }
                        }
                        // A new thread is made only when no thread with the name is alive in the
                        // group; it starts with a null context class loader.
                        if (thread == null) {
                            val newThread = GmsDynamiteThread(group, "GmsDynamite")
                            // A thread whose start fails is still remembered below.
                            thread = newThread
                            newThread.contextClassLoader = null
                            newThread.start()
                        }
                    } catch (e: SecurityException) {
                        // A SecurityException leaves thread as found so far, possibly null, and
                        // loaderThread is still assigned below.
                        Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.message)
                    }
                }
            }
            // Stored even when null; in that case the next call repeats the whole search.
            loaderThread = thread
        }
        val lockThread = thread
        if (lockThread != null) {
            synchronized(lockThread) {
                try {
                    // Reads through loaderThread, which holds the same thread as lockThread,
                    // whether it was set just above or on an earlier call.
                    loader = loaderThread!!.contextClassLoader
                } catch (e: SecurityException) {
                    Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.message)
                }
            }
        }
        // A null loader leaves the outer check true, so the next call reads the loader again while
        // reusing the cached thread.
        dynamiteClassLoader = loader
    }
    return dynamiteClassLoader
}

/**
 * Reads the holder's current value; when called during composition, it subscribes the caller to
 * changes.
 */
fun readDoubleState(value: MutableState<Double>): Double {
    return value.value
}

/**
 * Throws unless actual equals expected, and reports the actual size in both decimal and hex.
 */
fun Parcel.validateSize(actual: Int, expected: Int) {
    if (actual != expected) {
        throw ParcelFormatException(
            "Expected size $expected got $actual (0x${Integer.toHexString(actual)})",
            this,
        )
    }
}

/**
 * Hosts drawWebView in a BoxWithConstraints and maps the incoming constraints to view layout
 * params: a fixed width or height becomes MATCH_PARENT, and anything else becomes WRAP_CONTENT.
 * The default chrome client is remembered per call site, and the default dispose handler is
 * WebViewDisposer.
 */
@Composable
fun drawWebPanel(
    state: WebContentState,
    modifier: Modifier,
    captureBackPresses: Boolean = true,
    navigator: WebNavigator,
    onCreated: (WebView) -> Unit,
    onDispose: (WebView) -> Unit = WebViewDisposer,
    client: RegistrationWebViewClient,
    chromeClient: WebChromeClientBridge = remember { WebChromeClientBridge() },
) {
    BoxWithConstraints(modifier = modifier) {
        val width =
            if (constraints.hasFixedWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        val height =
            if (constraints.hasFixedHeight) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        drawWebView(
            state,
            FrameLayout.LayoutParams(width, height),
            captureBackPresses,
            navigator,
            onCreated,
            onDispose,
            client,
            chromeClient,
        )
    }
}

/**
 * Reads the size from the header, consuming the extra int in the long form, and throws unless it
 * equals expected. readBoolean, readInt and readLong call this before reading their value.
 */
fun Parcel.validateFixedSize(header: Int, expected: Int) {
    val size = readSize(header)
    if (size != expected) {
        throw ParcelFormatException(
            "Expected size $expected got $size (0x${Integer.toHexString(size)})",
            this,
        )
    }
}

/**
 * Binds a WebView to Compose. Back presses go to the WebView while captureBackPresses is on and
 * the navigator reports back history. Two effects per view handle navigation events and
 * page-content updates. The clients receive the current state and navigator before AndroidView
 * uses them. The effects are keyed on the view, so they restart when state.webView holds a new
 * instance, and none run before a view exists.
 */
@Composable
fun drawWebView(
    state: WebContentState,
    layoutParams: FrameLayout.LayoutParams,
    captureBackPresses: Boolean,
    navigator: WebNavigator,
    onCreated: (WebView) -> Unit,
    onDispose: (WebView) -> Unit,
    client: RegistrationWebViewClient,
    chromeClient: WebChromeClientBridge,
) {
    val webView = state.webView.value
    // When there is no back history, the handler is disabled and the system back action falls
    // through to the next handler.
    BackHandler(captureBackPresses && navigator.canGoBack.value) {
        webView?.goBack()
    }
    if (webView != null) {
        LaunchedEffect(webView, navigator) { NavigationEventsEffect(navigator, webView) }
        LaunchedEffect(webView, state) { PageContentEffect(state, webView) }
    }
    // Assigned on every recomposition, so clients reused across calls always point at the latest
    // state and navigator.
    client.state = state
    client.navigator = navigator
    chromeClient.state = state
    // The factory runs when the view is created; onRelease is remembered per onDispose and
    // forwards the released view to it.
    AndroidView(
        factory = WebViewFactory(onCreated, layoutParams, state, chromeClient, client),
        modifier = Modifier,
        onRelease = remember(onDispose) { { view: WebView -> onDispose(view) } },
    )
}

/**
 * Draws the image scaled by scale, with (x, y) as the bottom center of the drawn rectangle.
 * Requests with alpha zero or below draw nothing, and alpha above 1 is clamped. Example: a 100 by
 * 50 image at scale 2 placed at (300, 400) fills 200 by 100 with its top-left corner at (200,
 * 300). Offsets and sizes truncate toward zero.
 */
fun DrawScope.drawImageScaled(
    image: ImageBitmap,
    x: Float,
    y: Float,
    scale: Float,
    alpha: Float,
) {
    if (alpha <= 0f) return

    val scaledWidth = image.width * scale
    val scaledHeight = image.height * scale

    drawImage(
        image = image,
        dstOffset =
            IntOffset(
                x = (x - scaledWidth / 2).toInt(),
                y = (y - scaledHeight).toInt(),
            ),
        dstSize =
            IntSize(
                width = scaledWidth.toInt(),
                height = scaledHeight.toInt(),
            ),
        alpha = alpha.coerceIn(0f, 1f),
    )
}

/**
 * UTF-8 continuation bytes lie in 0x80 to 0xBF, which is -128 to -65 as a signed byte, so any
 * value above -65 is an ASCII or lead byte. Example: 0xC3 is -61 and passes, while 0xA9 is -87 and
 * does not.
 */
fun Byte.isNotTrailingByte(): Boolean {
    return this > -65
}

/**
 * Self-suppression is skipped because addSuppressed rejects it with IllegalArgumentException.
 * Below SDK 19, as reported by SdkVersionInfo, the call goes through the reflective method in
 * SuppressedMethodHolder when one is present. An unknown version, meaning null, takes the direct
 * path.
 */
fun Throwable.addSuppressedSafely(exception: Throwable) {
    if (this !== exception) {
        val sdkVersion = SdkVersionInfo.sdkVersion
        if (sdkVersion != null && sdkVersion < 19) {
            SuppressedMethodHolder.addSuppressedMethod?.invoke(this, exception)
        } else {
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            (this as java.lang.Throwable).addSuppressed(exception)
        }
    }
}

fun KotlinType.asTypeProjection(): TypeProjection = TypeProjectionImpl(this)

/**
 * The key is checked first, so an entry with both parts null reports the key; each message names
 * which part is null.
 */
fun <K, V> checkEntry(key: K, value: V) {
    if (key == null) {
        throw NullPointerException("null key in entry: null=$value")
    } else if (value == null) {
        throw NullPointerException("null value in entry: $key=null")
    }
}

/**
 * Tests whether this type is the given type-parameter constructor or holds it among its non-star
 * arguments at any depth. Arguments whose declared parameter is in visitedBounds are skipped.
 * Example: List<Map<K, T>> contains T, while List<*> contains nothing.
 */
fun KotlinType.containsTypeParameter(
    typeParameterConstructor: TypeConstructor,
    visitedBounds: Set<TypeParameterDescriptor>?,
): Boolean {
    if (constructor == typeParameterConstructor) return true

    val descriptor = constructor.declarationDescriptor as? ClassifierDescriptorWithTypeParameters

    val classDescriptorTypeParameters = descriptor?.declaredTypeParameters

    for ((index, argument) in arguments.withIndex()) {
        val typeParameterDescriptor = classDescriptorTypeParameters?.getOrNull(index)

        if (typeParameterDescriptor != null && visitedBounds != null && typeParameterDescriptor in visitedBounds) {
            continue
        }

        if (!argument.isStarProjection) {
            if (argument.type.containsTypeParameter(typeParameterConstructor, visitedBounds)) {
                return true
            }
        }
    }
    return false
}

/**
 * Only the upper limit is checked; toIndex equal to size passes, since it is an exclusive end.
 */
fun checkToIndex(toIndex: Int, size: Int) {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

/**
 * A declared size of zero marks an absent value and returns null without reading anything. After a
 * read, the position is set to start plus size, so the next field begins at the declared boundary
 * even if the Bundle read consumed a different number of bytes.
 */
fun Parcel.readBundle(header: Int): Bundle? {
    val size = readSize(header)
    val start = dataPosition()
    if (size == 0) {
        return null
    }
    val value = readBundle()
    setDataPosition(start + size)
    return value
}

/**
 * On API 31 and above, the weight adjustment comes from the context through FontWeightAdjustment;
 * below that it is 0. The resolver combines a FontLoader built with 2 and an interceptor holding
 * the adjustment.
 */
fun createFontResolver(context: Context): FontResolver {
    val loader = FontLoader(2)
    context.applicationContext
    val weightAdjustment =
        if (Build.VERSION.SDK_INT >= 31) FontWeightAdjustment.instance.fromContext(context) else 0
    val interceptor = FontWeightInterceptor(weightAdjustment)
    return FontResolver(loader, interceptor)
}

/**
 * Uses the same size-bounded pattern as readBundle, with creator building the object from the
 * current position.
 */
fun Parcel.readParcelable(header: Int, creator: Parcelable.Creator<*>): Parcelable? {
    val size = readSize(header)
    val start = dataPosition()
    if (size == 0) {
        return null
    }
    val value = creator.createFromParcel(this) as Parcelable?
    setDataPosition(start + size)
    return value
}

/**
 * When the parameter already declares the requested variance, the projection is made invariant,
 * since the declaration supplies it. Example: for out T, an out projection becomes invariant,
 * while an in projection stays in. A null parameter keeps variance as given.
 */
fun createVarianceProjection(
    type: KotlinType,
    variance: Variance,
    typeParameter: TypeParameterDescriptor?,
): TypeProjection =
    TypeProjectionImpl(if (typeParameter?.variance == variance) Variance.INVARIANT else variance, type)

/**
 * A zero size means null; otherwise the string is read and the position moves to the declared end.
 */
fun Parcel.readString(header: Int): String? {
    val size = readSize(header)
    val start = dataPosition()
    if (size == 0) {
        return null
    }
    val value = readString()
    setDataPosition(start + size)
    return value
}

/**
 * A zero size means null; otherwise the array is built with creator and the position is set to the
 * declared end.
 */
fun <T> Parcel.readTypedArray(header: Int, creator: Parcelable.Creator<T>): Array<T>? {
    val size = readSize(header)
    val start = dataPosition()
    if (size == 0) {
        return null
    }
    val value = createTypedArray(creator)
    setDataPosition(start + size)
    return value
}

/**
 * Follows the same zero-size and end-position rules as readTypedArray, returning an ArrayList
 * instead.
 */
fun <T : Parcelable> Parcel.readTypedList(header: Int, creator: Parcelable.Creator<T>): ArrayList<T>? {
    val size = readSize(header)
    val start = dataPosition()
    if (size == 0) {
        return null
    }
    val value = createTypedArrayList(creator)
    setDataPosition(start + size)
    return value
}

/**
 * The tag passes through buildLogTag, and the message is formatted only when debug logging is
 * enabled for that tag, so the formatting cost is skipped otherwise.
 */
fun logDebug(tag: String, format: String, arg: Any?) {
    val androidTag = buildLogTag(tag)

    if (Log.isLoggable(androidTag, Log.DEBUG)) {
        Log.d(androidTag, String.format(format, arg))
    }
}

/**
 * Logs only when error level is enabled for the shortened tag; the exception may be null.
 */
fun logError(tag: String, errorLog: String, exception: Exception?) {
    val androidTag = buildLogTag(tag)

    if (Log.isLoggable(androidTag, Log.ERROR)) {
        Log.e(androidTag, errorLog, exception)
    }
}
