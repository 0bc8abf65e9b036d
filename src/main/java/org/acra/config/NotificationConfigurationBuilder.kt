/*
 * Collects notification settings one at a time and turns them into a NotificationConfiguration.
 * Each property is nullable and starts as null. On every assignment, each observable property
 * clears its own bit in _defaultsBitField0, which starts with all 32 bits set. The fluent with
 * methods only assign a property and return the same builder, so calls can be chained in any
 * order. build checks the required values, then passes every property plus the bit mask to the
 * configuration's defaults-aware constructor by reflection. A parameter whose bit is still set
 * then takes the configuration's own default instead of the placeholder passed in.
 */
package org.acra.config

import android.app.NotificationManager
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlin.properties.Delegates

class NotificationConfigurationBuilder {

    /**
     * Bit 0 of the mask. The observer ignores old and new values, so any assignment, even of the
     * current value or of null, marks this parameter as explicitly set.
     */
    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var enabled: Boolean? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 0).inv() }

    /**
     * Assigns through the property so its observer runs, then returns this builder to allow
     * chaining.
     */
    fun withEnabled(enabled: Boolean): NotificationConfigurationBuilder {
        this.enabled = enabled
        return this
    }

    /**
     * Bit 1. Each observed property below uses its own bit, counting up to 17 for color in the
     * constructor's parameter order.
     */
    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var resIcon: Int? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 1).inv() }

    fun withResIcon(@DrawableRes resIcon: Int): NotificationConfigurationBuilder {
        this.resIcon = resIcon
        return this
    }

    /**
     * The title of the notification
     */
    var title: String? = null

    /**
     * title and text are plain fields with no observer, so setting them never touches bits 2 and
     * 3. build rejects the builder while either is still null.
     */
    fun withTitle(title: String): NotificationConfigurationBuilder {
        this.title = title
        return this
    }

    /**
     * The body text of the notification
     */
    var text: String? = null

    fun withText(text: String): NotificationConfigurationBuilder {
        this.text = text
        return this
    }

    /**
     * Specify the text ticker displayed when the notification first appears in the notification bar.
     */
    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var tickerText: String? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 4).inv() }

    /**
     * Accepts null as well. withTickerText(null) still clears bit 4, so the configuration receives
     * an explicit null rather than its own default ticker text.
     */
    fun withTickerText(tickerText: String?): NotificationConfigurationBuilder {
        this.tickerText = tickerText
        return this
    }

    /**
     * Specify the text on the send button.
     */
    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var sendButtonText: String? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 5).inv() }

    fun withSendButtonText(sendButtonText: String?): NotificationConfigurationBuilder {
        this.sendButtonText = sendButtonText
        return this
    }

    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var resSendButtonIcon: Int? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 6).inv() }

    fun withResSendButtonIcon(@DrawableRes resSendButtonIcon: Int): NotificationConfigurationBuilder {
        this.resSendButtonIcon = resSendButtonIcon
        return this
    }

    /**
     * Specify the text on the discard button.
     */
    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var discardButtonText: String? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 7).inv() }

    fun withDiscardButtonText(discardButtonText: String?): NotificationConfigurationBuilder {
        this.discardButtonText = discardButtonText
        return this
    }

    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var resDiscardButtonIcon: Int? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 8).inv() }

    fun withResDiscardButtonIcon(@DrawableRes resDiscardButtonIcon: Int): NotificationConfigurationBuilder {
        this.resDiscardButtonIcon = resDiscardButtonIcon
        return this
    }

    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var channelId: String? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 9).inv() }

    /**
     * channelId and channelName are each optional on their own, but build needs at least one of
     * them to be non-null.
     */
    fun withChannelId(channelId: String?): NotificationConfigurationBuilder {
        this.channelId = channelId
        return this
    }

    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var channelName: String? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 10).inv() }

    fun withChannelName(channelName: String?): NotificationConfigurationBuilder {
        this.channelName = channelName
        return this
    }

    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var channelDescription: String? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 11).inv() }

    fun withChannelDescription(channelDescription: String?): NotificationConfigurationBuilder {
        this.channelDescription = channelDescription
        return this
    }

    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var channelImportance: Int? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 12).inv() }

    /**
     * IntRange only lets lint flag values outside the NotificationManager importance range.
     * Nothing here checks it at run time, so any Int is stored.
     */
    fun withChannelImportance(@IntRange(from = NotificationManager.IMPORTANCE_NONE.toLong(), to = NotificationManager.IMPORTANCE_MAX.toLong()) channelImportance: Int): NotificationConfigurationBuilder {
        this.channelImportance = channelImportance
        return this
    }

    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var sendWithCommentButtonText: String? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 13).inv() }

    fun withSendWithCommentButtonText(sendWithCommentButtonText: String?): NotificationConfigurationBuilder {
        this.sendWithCommentButtonText = sendWithCommentButtonText
        return this
    }

    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var resSendWithCommentButtonIcon: Int? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 14).inv() }

    fun withResSendWithCommentButtonIcon(@DrawableRes resSendWithCommentButtonIcon: Int): NotificationConfigurationBuilder {
        this.resSendWithCommentButtonIcon = resSendWithCommentButtonIcon
        return this
    }

    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var commentPrompt: String? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 15).inv() }

    fun withCommentPrompt(commentPrompt: String?): NotificationConfigurationBuilder {
        this.commentPrompt = commentPrompt
        return this
    }

    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var sendOnClick: Boolean? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 16).inv() }

    /**
     * Bit 16. If it is left unset, build passes false as a placeholder and the configuration's
     * default is used.
     */
    fun withSendOnClick(sendOnClick: Boolean): NotificationConfigurationBuilder {
        this.sendOnClick = sendOnClick
        return this
    }

    @Suppress("ObservedPropertyNotPrivateInBuilder")
    var color: Int? by Delegates.observable(null) { _, _, _ -> _defaultsBitField0 = _defaultsBitField0 and (1 shl 17).inv() }

    /**
     * Can be obtained via [androidx.core.content.ContextCompat.getColor]
     */
    fun withColor(@ColorInt color: Int?): NotificationConfigurationBuilder {
        // A null color still clears bit 17, so null replaces the default. The constructor slot for
        // color is the boxed Int type, which is why null can be passed.
        this.color = color
        return this
    }

    // A set bit i means constructor parameter i falls back to its default value.
    internal var _defaultsBitField0: Int = 0xffffffff.toInt()

    /**
     * Can be called more than once. It reads the current properties and never resets them or the
     * mask.
     */
    fun build(): NotificationConfiguration {
        // Fails with IllegalStateException when a required value is missing, before any reflection
        // happens.
        val title = title ?: throw IllegalStateException("title must be assigned.")
        val text = text ?: throw IllegalStateException("text must be assigned.")
        // The check fails only when both channel fields are null. Setting either one, even to a
        // blank string, passes.
        if (channelId == null && channelName == null) throw IllegalStateException("One of channelId, channelName must be assigned.")
        // Use the synthetic defaults constructor so that unset properties keep the configuration's defaults
        val constructor = NotificationConfiguration::class.java.getConstructor(
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
        )
        // Arguments must follow the parameter types listed above exactly, or getConstructor throws
        // NoSuchMethodException. Unset primitive properties get 0 or false only to fill their
        // slot; because their bit is still set, the constructor substitutes its default. Example:
        // after withEnabled(true) and withChannelId("x"), bits 0 and 9 are cleared from
        // 0xffffffff, giving 0xfffffdfe. So enabled and channelId are taken as given, and every
        // other defaulted parameter uses its default. An exception thrown by the constructor
        // reaches the caller wrapped in InvocationTargetException.
        return constructor.newInstance(
                enabled ?: false,
                resIcon ?: 0,
                title,
                text,
                tickerText,
                sendButtonText,
                resSendButtonIcon ?: 0,
                discardButtonText,
                resDiscardButtonIcon ?: 0,
                channelId,
                channelName,
                channelDescription,
                channelImportance ?: 0,
                sendWithCommentButtonText,
                resSendWithCommentButtonIcon ?: 0,
                commentPrompt,
                sendOnClick ?: false,
                color,
                _defaultsBitField0,
                null
        )
    }
}
