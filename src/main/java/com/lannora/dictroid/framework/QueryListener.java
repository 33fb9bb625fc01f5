package com.lannora.dictroid.framework;

import com.lannora.dictroid.query.QueryRequest;
import com.lannora.dictroid.query.plan.QueryPlan;
import com.lannora.dictroid.stream.QueryStream;

public interface QueryListener {
    /**
     * Called on the handler thread just before a stream is used.
     *
     * @param query  The query
     * @param plan   plan associated with query
     * @param stream not null
     * @return whether the stream may be used
     */
    boolean allowStream(QueryRequest<?> query, QueryPlan<?> plan, QueryStream<?, ?>
            stream);

    /**
     * QueryRunner posts this to the main handler when planning, opening or running a stream
     * throws. The stream may be null.
     */
    void onQueryError(final QueryRequest<?> request, final QueryStream<?, ?> stream, final
                Exception e);
}
