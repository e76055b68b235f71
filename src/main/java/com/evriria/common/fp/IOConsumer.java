package com.evriria.common.fp;

import java.io.IOException;

/**
 * The same as a java.util.function.Consumer except it can throw an IOException.
 *
 * @param <T> the type of the input to the operation
 *
 */
@FunctionalInterface
public interface IOConsumer<T> {

	/**
	 * Performs this operation on the given argument.
	 *
	 * @param t the input argument
	 */
	void accept(T t) throws IOException;
}
