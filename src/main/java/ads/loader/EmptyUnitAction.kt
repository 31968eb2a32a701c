package ads.loader

/** No-op callback. */
object EmptyUnitAction : Function0<Unit> { override fun invoke() {} }
