package app.ads

/**
 * The config model's name for its list wrapper: AdConfig(CopyOnWriteArrayList(...)) is a
 * CopyOnWriteList.
 */
typealias AdConfig<E> = CopyOnWriteList<E>
