/*
 * Zero-argument function that always returns the ConstructorFactoryTwo singleton.
 */
package com.chartboost.sdk.impl

internal object ConstructorFactoryProviderTwo : Function0<ConstructorFactoryTwo> {
    override fun invoke(): ConstructorFactoryTwo = ConstructorFactoryTwo
}
