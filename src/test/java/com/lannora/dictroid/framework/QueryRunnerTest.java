/*
 * Checks that QueryRunner runs each request once even when it gets no plan or its stream ends
 * early, and then takes the next request. The Framework subclass counts planQuery and openStream
 * calls. It returns no plan for the request whose text holds "?" and closes every stream it opens.
 * The listener refuses every stream. After each submit the test waits for the plan count, sleeps
 * to give a rerun time to happen, and checks that the counts and the pending query have not moved.
 */
package com.lannora.dictroid.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannora.dictroid.query.QueryRequest;
import com.lannora.dictroid.query.SearchQuery;
import com.lannora.dictroid.query.plan.QueryPlan;
import com.lannora.dictroid.stream.QueryStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class QueryRunnerTest {

    @Test
    public void requestWithoutPlanOrWhoseStreamFailsIsDroppedNotRerunForever() throws Exception {
        final AtomicInteger plans = new AtomicInteger();
        final AtomicInteger streams = new AtomicInteger();
        Framework framework = new Framework(RuntimeEnvironment.getApplication()) {
            @Override
            public QueryPlan<?> planQuery(QueryRequest<?> request) {
                plans.incrementAndGet();
                // Only the "?" request gets null; other requests are planned as usual.
                return request.toString().contains("?") ? null : super.planQuery(request);
            }

            @Override
            public QueryStream<?, ?> openStream(QueryPlan<?> plan) {
                // a stream that stops before it completes, as on an error
                QueryStream<?, ?> stream = super.openStream(plan);
                stream.close();
                streams.incrementAndGet();
                return stream;
            }
        };
        QueryRunner runner = new QueryRunner(new QueryListener() {
            @Override
            public boolean allowStream(QueryRequest<?> query, QueryPlan<?> plan,
                                       QueryStream<?, ?> stream) {
                return false;
            }

            @Override
            public void onQueryError(QueryRequest<?> request, QueryStream<?, ?> stream,
                                     Exception e) {
            }
        }, framework);
        runner.submit(new QueryRequest<>("?"));
        await(plans, 1);
        // The 200 ms pause gives a rerun time to happen; the count staying at 1 shows there was
        // none.
        Thread.sleep(200);
        assertEquals(1, plans.get());
        assertNull(runner.getPendingQuery());
        // the runner is free for the next request
        runner.submit(new QueryRequest<>(new SearchQuery("pengyou", null)));
        await(plans, 2);
        Thread.sleep(200);
        assertEquals(2, plans.get());
        // Only the second request got a plan, so openStream ran once.
        assertEquals(1, streams.get());
        assertNull(runner.getPendingQuery());
    }

    private static void await(AtomicInteger plans, int count) throws InterruptedException {
        // Up to 1000 polls of 5 ms; the final assert fails the test if the count was not reached.
        for (int i = 0; i < 1000 && plans.get() < count; i++) {
            Thread.sleep(5);
        }
        assertEquals(count, plans.get());
    }
}
