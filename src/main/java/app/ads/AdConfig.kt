package app.ads

/**
 * The config model's name for its list wrapper: AdConfig(CopyOnWriteArrayList(...)) is a
 * CopyOnWriteList.
 */
typealias AdConfig<E> = CopyOnWriteList<E>

/** The name ConfigRepository gives the same list wrapper. */
typealias SyncList<E> = CopyOnWriteList<E>

/**
 * The serializers' name for the serializer of that list wrapper: NullableSerializerWrapper(element)
 * reads and writes a CopyOnWriteList of the element's type.
 */
typealias NullableSerializerWrapper<T> = CopyOnWriteListSerializer<T>

/** Another name the serializers give CopyOnWriteListSerializer. */
typealias GenericAdConfigSerializer<T> = CopyOnWriteListSerializer<T>

/** The names the config model gives ConcurrentQueueCollection: BidQueue is a queue of times. */
typealias ConcurrentQueueList<E> = ConcurrentQueueCollection<E>
typealias BidQueue = ConcurrentQueueCollection<Long>
