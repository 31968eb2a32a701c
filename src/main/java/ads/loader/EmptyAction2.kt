package ads.loader

/** No-op callback. */
object EmptyAction2 : Function0<Unit> { override fun invoke() {} }
