/*
 * On each call, passes true to both f and g of the JsonBuilder it is given.
 */
package app.ads

import kotlinx.serialization.json.JsonBuilder

object JsonConfigurer : Function1<JsonBuilder, Unit> {
    public override fun invoke(builder: JsonBuilder): Unit {
        builder.f(true)
        builder.g(true)
    }
}
