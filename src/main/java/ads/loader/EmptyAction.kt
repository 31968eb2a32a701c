/*
 * A shared callback that does nothing when invoked and returns Unit.
 */
package ads.loader

object EmptyAction : () -> Unit {
    override fun invoke() {

    }
}
