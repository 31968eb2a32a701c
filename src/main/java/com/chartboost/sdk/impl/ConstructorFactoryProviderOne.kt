/*
 * Zero-argument function that always returns the ConstructorFactoryOne singleton.
 */
package com.chartboost.sdk.impl

internal object ConstructorFactoryProviderOne : Function0<ConstructorFactoryOne> {
    override fun invoke(): ConstructorFactoryOne = ConstructorFactoryOne
}
