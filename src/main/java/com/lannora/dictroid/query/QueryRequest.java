/*
 * Wraps a non-null query so requests can serve as keys. Equality and hash code delegate to the
 * query's own, so two requests for equal queries count as the same map or set key.
 */
package com.lannora.dictroid.query;

/**
 * A request for results, as submitted to the query runner. Requests with equal queries are equal.
 */
public class QueryRequest<T> {

    private final T query;

    public QueryRequest(T query) {
        if (query == null) {
            throw new NullPointerException("query null");
        }
        this.query = query;
    }

    public T getQuery() {
        return query;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QueryRequest && query.equals(((QueryRequest<?>) o).query);
    }

    @Override
    public int hashCode() {
        return query.hashCode();
    }

    @Override
    public String toString() {
        return "request: " + query;
    }
}
