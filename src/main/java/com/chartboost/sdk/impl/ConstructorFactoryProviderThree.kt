/*
 * Zero-argument function that always returns the ConstructorFactoryThree singleton.
 */
package com.chartboost.sdk.impl

internal object ConstructorFactoryProviderThree : Function0<ConstructorFactoryThree> {
    override fun invoke(): ConstructorFactoryThree = ConstructorFactoryThree
}
