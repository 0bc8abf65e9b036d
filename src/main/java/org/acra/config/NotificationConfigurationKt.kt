/*
 * Builds a notification configuration from a lambda and adds it to the core builder's plugin
 * configurations.
 */
@file:JvmName("NotificationConfigurationKt")

package org.acra.config

import org.acra.ktx.plus

fun CoreConfigurationBuilder.notification(initializer: NotificationConfigurationBuilder.() -> Unit) {
    pluginConfigurations += NotificationConfigurationBuilder().apply(initializer).build()
}
