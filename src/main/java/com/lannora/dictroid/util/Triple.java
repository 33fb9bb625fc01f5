/*
 * Bundles three values in final public fields, with equality and hashing over all three parts, and
 * of() as a shorthand constructor that lets the type arguments be inferred.
 */
package com.lannora.dictroid.util;

/**
 * Container to ease passing around a tuple of 3 objects.
 */
public class Triple<F, S, T> {
	public final F first;
	public final S second;
	public final T third;

	public Triple(F first, S second, T third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public boolean equals(Object objectToCompare) {
		if (objectToCompare == this) {
			return true;
		}
		if (!(objectToCompare instanceof Triple)) {
			return false;
		}
		Triple<?, ?, ?> toCompare;
		try {
			toCompare = (Triple<?, ?, ?>) objectToCompare;
		} catch (ClassCastException e) {
			return false;
		}
		return first.equals(toCompare.first) && second.equals(toCompare.second) && third.equals(toCompare.third);
	}

	@Override
	public int hashCode() {
		// Combines the parts with multiplier 31 from seed 17, so triples equal under equals share
		// a hash, while the same parts in another order usually hash differently.
		return 31 * (31 * (first.hashCode() + 31 * 17) + second.hashCode()) + third.hashCode();
	}

	@Override
	public String toString() {
		return "Triple{" + String.valueOf(first) + " " + String.valueOf(second) + " " + String.valueOf(third) + "}";
	}

	public static <A, B, C> Triple<A, B, C> of(A first, B second, C third) {
		return new Triple<A, B, C>(first, second, third);
	}
}
