package functions;

/**
 * A function from I to R.
 */
public interface Operation<R, I> {

    R op(I input);
}
